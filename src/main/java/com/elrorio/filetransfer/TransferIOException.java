/*
 * TransferException subtype with the same four constructor forms, so callers can catch these
 * failures separately from other transfer errors.
 */
package com.elrorio.filetransfer;

public class TransferIOException extends TransferException {
    public TransferIOException() {
    }

    public TransferIOException(String message) {
        super(message);
    }

    public TransferIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public TransferIOException(Throwable cause) {
        super(cause);
    }
}
