/*
 * Derives symmetric cipher keys from a passphrase, kept as UTF-8 bytes, by chaining MD5 hashes,
 * and hands out all-zero IVs. createKey fills a buffer rounded up to whole 16-byte blocks. Each
 * block is the MD5 of the passphrase followed by every key byte produced so far, and only the
 * requested number of bytes is kept as the key.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {
    
    private static final String digestAlgorithm = "".intern();
    
    private static final int blockSize = 16;
    
    private static final String charset = "".intern();

    private final byte[] passphrase;
    
    private static final String errorMessage = "".intern();
    
    public KeyFactory(String passphrase) {
        Checks.notNull(passphrase);

        try {
            this.passphrase = passphrase.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphrase, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /* ----- Implementation of IKeyFactory ---- */

    public Key createKey(String algorithm, int keyLength) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Example: keyLength 24 rounds up to 32. Block 0 is MD5(passphrase), block 16 is
            // MD5(passphrase plus bytes 0 to 15), and the first 24 of the 32 bytes form the key.
            int roundedKeyLength = roundKeyLength(keyLength);
            byte[] key = new byte[roundedKeyLength];
            for (int i = 0; i <= key.length - blockSize; i += blockSize) {
                digest.update(passphrase);
                digest.update(key, 0, i);
                // digest() also resets the MessageDigest, so each block's hash starts from a clean
                // state.
                byte[] hash = digest.digest();
                System.arraycopy(hash, 0, key, i, blockSize);
            }
            return new SecretKeySpec(key, 0, keyLength, algorithm);
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    public byte[] createIv(int length) {
        // The IV is always zero-filled; only its length changes.
        Checks.checkMin(length, 0L, errorMessage);
        return new byte[length];
    }
    
    private int roundKeyLength(int unroundedKeyLength) {
        int keyLength = unroundedKeyLength;
        keyLength = keyLength > 16 ? keyLength : 16;
        int mod = keyLength % 16;
        if (mod != 0) {
            keyLength += (16 - mod);
        }
        return keyLength;
    }
}
