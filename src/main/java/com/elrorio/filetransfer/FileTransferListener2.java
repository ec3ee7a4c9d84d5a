package com.elrorio.filetransfer;

public interface FileTransferListener2{
    void onFinished(FileDownloadTask task);
}
