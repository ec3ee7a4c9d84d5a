/*
 * Event for a change of remote folder, holding the new folder and dispatched to
 * FileTransferListener.changeDir.
 */
package com.elrorio.filetransfer;

public class FileTransferChangeDirEvent extends FileTransferEvent {
    private final String directory;

    public FileTransferChangeDirEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    public void accept(FileTransferListener listener) {
        listener.changeDir(this);
    }
}
