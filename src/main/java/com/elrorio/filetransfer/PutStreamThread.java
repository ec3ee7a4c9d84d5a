package com.elrorio.filetransfer;

import com.elrorio.files.SocketUtil;

import java.io.PipedInputStream;

class PutStreamThread extends Thread {
    final WebDavFileTransfer transfer;
    final String remotePath;
    final PipedInputStream inputStream;

    final long length;

    PutStreamThread(WebDavFileTransfer transfer,
                    String remotePath,
                    PipedInputStream inputStream,
                    long length) {
        this.transfer = transfer;
        this.remotePath = remotePath;
        this.inputStream = inputStream;
        this.length = length;
    }

    @Override
    public void run() {

        try {

            WebDavFileTransfer.accessResource(transfer).putMethod(remotePath, inputStream, length);

        } catch (Exception e) {
            // failures are ignored; the stream is closed below
        } finally {
            SocketUtil.closeQuietly(inputStream);
        }
    }
}
