/*
 * Event for one step of a transfer: the remote and local paths, file name, a mode code, the bytes
 * done so far, the elapsed time and the expected total, of which only the byte count has a getter;
 * accept dispatches it to progress.
 */
package com.elrorio.filetransfer;

public class FileTransferProgressEvent extends FileTransferEvent {
    private final String remotePath;
    private final String localPath;
    private final String filename;
    private final int mode;
    private final long bytes;
    private final long time;
    private final long totalBytes;

    public FileTransferProgressEvent(Object source, String remotePath, String localPath, String filename, int mode, long bytes, long time, long totalBytes) {
        super(source);
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.filename = filename;
        this.mode = mode;
        this.bytes = bytes;
        this.time = time;
        this.totalBytes = totalBytes;
    }

    public long getBytes() {
        return bytes;
    }

    public void accept(FileTransferListener listener) {
        listener.progress(this);
    }
}
