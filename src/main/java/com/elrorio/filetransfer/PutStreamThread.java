/*
 * Uploads a piped input stream to a remote path on its own thread through the transfer's resource
 * putMethod, so another thread can write into the pipe's other end meanwhile. A false result or
 * any exception is kept in error for the caller to inspect, and the input stream is closed in
 * every case.
 */
package com.elrorio.filetransfer;

import com.elrorio.files.SocketUtil;

import java.io.IOException;
import java.io.PipedInputStream;

class PutStreamThread extends Thread {
    final WebDavFileTransfer transfer;
    final String remotePath;
    final PipedInputStream inputStream;

    final long length;
    Exception error;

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

            if (!WebDavFileTransfer.accessResource(transfer).putMethod(remotePath, inputStream, length)) {
                // The only detail carried by this IOException is the remote path.
                error = new IOException(remotePath);
            }

        } catch (Exception e) {
            // the failure is kept for the writer's close; the stream is closed below
            error = e;
        } finally {
            SocketUtil.closeQuietly(inputStream);
        }
    }
}
