/*
 * Serves a fixed key and IV to CipherFactory, cut to the lengths the chosen cipher needs; the
 * arrays are stored as given, not copied.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * Key and initial vector already derived from a passphrase.
 */
public class DerivedKeyFactory implements IKeyFactory {

    private final byte[] key;
    private final byte[] iv;

    public DerivedKeyFactory(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    public Key createKey(String algorithm, int keyLength) {
        // Uses the first keyLength bytes; a key array shorter than that makes SecretKeySpec throw
        // IllegalArgumentException.
        return new SecretKeySpec(key, 0, keyLength, algorithm);
    }

    public byte[] createIv(int length) {
        // Takes the first length bytes, padding with zeros if the stored IV is shorter.
        return Arrays.copyOf(iv, length);
    }
}
