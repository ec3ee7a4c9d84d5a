/*
 * Event holding the host a session disconnected from; accept hands it to the listener's
 * disconnected method.
 */
package com.elrorio.filetransfer;

public class FileTransferDisconnectedEvent extends FileTransferEvent {
    private final String host;

    public FileTransferDisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public void accept(FileTransferListener listener) {
        listener.disconnected(this);
    }
}
