/*
 * Event for a deleted remote folder, holding two strings, the folder and a path, and dispatched by
 * accept to deleteDir.
 */
package com.elrorio.filetransfer;

public class FileTransferDeleteDirEvent extends FileTransferEvent {
    private final String directory;
    private final String path;

    public FileTransferDeleteDirEvent(Object source, String directory, String path) {
        super(source);
        this.directory = directory;
        this.path = path;
    }

    public void accept(FileTransferListener listener) {
        listener.deleteDir(this);
    }
}
