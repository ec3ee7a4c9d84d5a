/*
 * Single-method callback that receives a FileDownloadTask through onFinished.
 */
package com.elrorio.filetransfer;

public interface DownloadTaskListener{
    void onFinished(FileDownloadTask task);
}
