package com.elrorio.inet.transfer;

import com.elrorio.inet.transfer.core.ErrorType;

import java.io.IOException;

/**
 * A request that the server or the network refused; {@link #reason} tells which.
 */
public class ConnectionException extends IOException {
    public final ErrorType reason;

    public ConnectionException(ErrorType reason, String message, Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }
}
