/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.elrorio.ssl;

public class SslContextException extends Exception {

    public SslContextException(Throwable cause) {
        super(cause);
    }
}
