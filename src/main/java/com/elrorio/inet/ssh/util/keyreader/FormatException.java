/*
 * Checked exception for key data that cannot be read; the message is its only detail.
 */
package com.elrorio.inet.ssh.util.keyreader;

public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }
}
