/*
 * Event for a deleted remote file, holding the file name and a path, and dispatched by accept to
 * deleteFile.
 */
package com.elrorio.filetransfer;

public class FileTransferDeleteFileEvent extends FileTransferEvent {
    private final String filename;
    private final String path;

    public FileTransferDeleteFileEvent(Object source, String filename, String path) {
        super(source);
        this.filename = filename;
        this.path = path;
    }

    public void accept(FileTransferListener listener) {
        listener.deleteFile(this);
    }
}
