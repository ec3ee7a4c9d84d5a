package com.elrorio.inet.ssh.util;

/**
 * Turns a public key blob into the fingerprint text a user compares.
 */
public interface KeyFingerprintFormatter {
    String format(byte[] keyBlob);
}
