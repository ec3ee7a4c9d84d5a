/*
 * Names a message-digest algorithm and makes a new MessageDigest on every newDigest call, so
 * callers never share digest state.
 */
package com.elrorio.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A JCE message digest by name.
 */
public final class DigestAlgorithm {

    private final String name;

    private DigestAlgorithm(String name) {
        this.name = name;
    }

    public static DigestAlgorithm md5() {
        return new DigestAlgorithm("MD5");
    }

    /**
     * Throws NoSuchAlgorithmException when no installed provider knows the name.
     */
    MessageDigest newDigest() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(name);
    }
}
