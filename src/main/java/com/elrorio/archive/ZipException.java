/*
 * Checked failure of an archive operation, with a message and, if given, the underlying cause.
 */
package com.elrorio.archive;

public class ZipException extends Exception {

    public ZipException(String message) {
        super(message);
    }

    public ZipException(String message, Throwable cause) {
        super(message, cause);
    }
}
