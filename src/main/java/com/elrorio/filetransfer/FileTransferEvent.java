package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * An event of a <tt>FileTransferSession</tt>; it hands itself to the matching
 * method of a <tt>FileTransferListener</tt>.
 */
public abstract class FileTransferEvent extends EventObject {
    public FileTransferEvent(Object source) {
        super(source);
    }

    public abstract void accept(FileTransferListener listener);
}
