package com.elrorio.inet.headers;

/**
 * An HTTP request that cannot be built.
 */
public class HttpRequestException extends Exception {

    public HttpRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
