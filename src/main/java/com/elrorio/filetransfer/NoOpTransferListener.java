package com.elrorio.filetransfer;

public class NoOpTransferListener implements FileTransferListener2 {

    @Override
    public void onFinished(FileDownloadTask task) {
    }
}
