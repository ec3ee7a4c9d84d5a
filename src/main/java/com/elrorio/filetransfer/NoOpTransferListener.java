/*
 * DownloadTaskListener whose onFinished ignores the finished task entirely.
 */
package com.elrorio.filetransfer;

public class NoOpTransferListener implements DownloadTaskListener {

    @Override
    public void onFinished(FileDownloadTask task) {
    }
}
