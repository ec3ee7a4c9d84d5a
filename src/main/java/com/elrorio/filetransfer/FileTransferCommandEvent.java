/*
 * Event holding the text of a command sent to the server; accept hands it to commandSent.
 */
package com.elrorio.filetransfer;

public class FileTransferCommandEvent extends FileTransferEvent {
    private final String command;

    public FileTransferCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public void accept(FileTransferListener listener) {
        listener.commandSent(this);
    }
}
