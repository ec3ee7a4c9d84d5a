/*
 * Event holding one reply text received from the server; accept dispatches it to responseReceived.
 */
package com.elrorio.filetransfer;

public class FileTransferResponseEvent extends FileTransferEvent {
    private final String response;

    public FileTransferResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public void accept(FileTransferListener listener) {
        listener.responseReceived(this);
    }
}
