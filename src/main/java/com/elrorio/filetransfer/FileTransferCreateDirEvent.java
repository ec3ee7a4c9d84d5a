/*
 * Event for a created remote folder, holding two strings, the folder and a path, and dispatched by
 * accept to createDir.
 */
package com.elrorio.filetransfer;

public class FileTransferCreateDirEvent extends FileTransferEvent {
    private final String directory;
    private final String path;

    public FileTransferCreateDirEvent(Object source, String directory, String path) {
        super(source);
        this.directory = directory;
        this.path = path;
    }

    public void accept(FileTransferListener listener) {
        listener.createDir(this);
    }
}
