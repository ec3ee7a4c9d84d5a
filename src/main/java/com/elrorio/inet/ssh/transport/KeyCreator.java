/*
 * Holds the shared secret and exchange hash from a finished key exchange and derives each session
 * key from them with the exchange's hash function. The output is extended by rehashing until the
 * requested length is reached.
 */
package com.elrorio.inet.ssh.transport;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Derives the session keys from K and H (RFC 4253 section 7.2).
 */
public class KeyCreator {
    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final MessageDigest digest;

    /**
     * @param sharedSecret K, encoded as an mpint
     */
    public KeyCreator(byte[] sharedSecret, byte[] exchangeHash, MessageDigest digest) {
        this.sharedSecret = sharedSecret;
        this.exchangeHash = exchangeHash;
        this.digest = digest;
    }

    public byte[] getExchangeHash() {
        return exchangeHash;
    }

    /**
     * @param letter 'A' to 'F'
     */
    public byte[] createKey(byte[] sessionId, char letter, int length) {
        // Reset first because the digest object is shared between calls.
        digest.reset();
        digest.update(sharedSecret);
        digest.update(exchangeHash);
        // The letter selects the key: A to F give the two IVs, the two encryption keys and the two
        // integrity keys.
        digest.update((byte) letter);
        digest.update(sessionId);
        byte[] key = digest.digest();
        // Each round hashes K, H and all key bytes so far. With SHA-256 and a length of 32, one
        // digest suffices; a length of 40 needs a second round, giving 64 bytes cut to 40.
        while (key.length < length) {
            digest.update(sharedSecret);
            digest.update(exchangeHash);
            digest.update(key);
            byte[] more = digest.digest();
            int old = key.length;
            key = Arrays.copyOf(key, old + more.length);
            System.arraycopy(more, 0, key, old, more.length);
        }
        return Arrays.copyOf(key, length);
    }
}
