/*
 * Adds no state to TransportException; its type alone lets callers catch this case apart from
 * other transport errors.
 */
package com.elrorio.inet.ssh.transport;

public class InvalidHostKeyException extends TransportException {
    public InvalidHostKeyException(String message) {
        super(message);
    }
}
