/*
 * Transfer exception for a failed operation, built from a message with an optional Exception
 * cause.
 */
package com.elrorio.filetransfer;

public class TransferFailedException extends TransferException {
    public TransferFailedException(String message) {
        super(message);
    }

    public TransferFailedException(String message, Exception cause) {
        super(message, cause);
    }
}
