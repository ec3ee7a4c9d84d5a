package com.elrorio.inet.mime;

/**
 * A header that cannot be built, parsed or encoded.
 */
public class HeaderException extends Exception {

    public HeaderException(String message) {
        super(message);
    }

    public HeaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
