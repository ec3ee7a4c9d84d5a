/*
 * Event for an upload: the remote name and path, the local path, a size and a time as the sender
 * passes them; accept hands it to the listener's upload method.
 */
package com.elrorio.filetransfer;

public class FileTransferUploadEvent extends FileTransferEvent {
    private final String filename;
    private final String path;
    private final String localPath;
    private final long size;
    private final long time;

    public FileTransferUploadEvent(Object source, String filename, String path, String localPath, long size, long time) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
    }

    public void accept(FileTransferListener listener) {
        listener.upload(this);
    }
}
