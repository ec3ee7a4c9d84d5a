/*
 * Event for a download: the remote name and path, the local path, a size and a time as the sender
 * passes them, and a cancelled flag; accept dispatches it to the listener's download method.
 */
package com.elrorio.filetransfer;

public class FileTransferDownloadEvent extends FileTransferEvent {
    private final String filename;
    private final String path;
    private final String localPath;
    private final long size;
    private final long time;
    private final boolean cancelled;

    public FileTransferDownloadEvent(Object source, String filename, String path, String localPath, long size, long time, boolean cancelled) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
        this.cancelled = cancelled;
    }

    public void accept(FileTransferListener listener) {
        listener.download(this);
    }
}
