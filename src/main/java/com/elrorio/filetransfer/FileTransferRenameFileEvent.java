/*
 * Event for a remote rename, holding the old name, the new name and the folder path; accept hands
 * it to renameFile.
 */
package com.elrorio.filetransfer;

public class FileTransferRenameFileEvent extends FileTransferEvent {
    private final String oldName;
    private final String newName;
    private final String path;

    public FileTransferRenameFileEvent(Object source, String oldName, String newName, String path) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.path = path;
    }

    public void accept(FileTransferListener listener) {
        listener.renameFile(this);
    }
}
