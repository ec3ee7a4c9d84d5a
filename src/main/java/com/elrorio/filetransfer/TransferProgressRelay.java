/*
 * Turns the engine's byte count for one transfer into FileTransferProgressEvents fired through the
 * client. The name, folders, direction, start offset and total size are fixed when the relay is
 * made.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.transfer.ProgressListener;

/**
 * Relays the engine's progress of one transfer to the client's listeners as {@link FileTransferProgressEvent}s.
 */
class TransferProgressRelay implements ProgressListener {
    private final FileTransferClient client;
    private final String name;
    private final String remoteDirectory;
    private final String localPath;
    private final int direction;
    private final long start;
    private final long size;

    TransferProgressRelay(FileTransferClient client, String name, String remoteDirectory, String localPath, int direction,
                      long start, long size) {
        this.client = client;
        this.name = name;
        this.remoteDirectory = remoteDirectory;
        this.localPath = localPath;
        this.direction = direction;
        this.start = start;
        this.size = size;
    }

    public void progress(long bytes) {
        // The engine counts bytes from where this transfer began, so start is added to give the
        // position in the file. Resuming at 1000 with 500 bytes sent reports 1500. The time is
        // always passed as 0.
        FileTransferClient.fireEvent(client, new FileTransferProgressEvent(client, name, remoteDirectory, localPath,
                direction, start + bytes, 0L, size));
    }
}
