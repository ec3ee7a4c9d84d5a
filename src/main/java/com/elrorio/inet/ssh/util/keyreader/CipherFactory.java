/*
 * Builds initialised JCE ciphers for the key-file cipher names in a fixed table. The key and
 * initial vector come from an IKeyFactory, at the lengths the table gives. Both public methods go
 * through create and differ only in the mode.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Maps the cipher names that key files carry to JCE ciphers.
 */
public class CipherFactory {

    /** name in the file: JCE transformation, key algorithm, key length, IV length */
    private static final Map<String, Object[]> CIPHERS = Map.of(
            "3des-cbc", new Object[] {"DESede/CBC/NoPadding", "DESede", 24, 8},
            "aes256-cbc", new Object[] {"AES/CBC/NoPadding", "AES", 32, 16},
            "AES-128-CBC", new Object[] {"AES/CBC/PKCS5Padding", "AES", 16, 16},
            "AES-256-CBC", new Object[] {"AES/CBC/PKCS5Padding", "AES", 32, 16},
            "DES-EDE3-CBC", new Object[] {"DESede/CBC/PKCS5Padding", "DESede", 24, 8});

    public Cipher createDecipher(String algorithm, IKeyFactory keyFactory) throws GeneralSecurityException, FormatException {
        return create(Cipher.DECRYPT_MODE, algorithm, keyFactory);
    }

    public Cipher createEncipher(String algorithm, IKeyFactory keyFactory) throws GeneralSecurityException, FormatException {
        return create(Cipher.ENCRYPT_MODE, algorithm, keyFactory);
    }

    private Cipher create(int mode, String algorithm, IKeyFactory keyFactory) throws GeneralSecurityException, FormatException {
        // Lookup is by exact, case-sensitive name. For example, "aes256-cbc" gives
        // AES/CBC/NoPadding with a 32-byte key and a 16-byte IV, while "AES-256-CBC" gives the
        // PKCS5Padding variant. Unknown names throw FormatException carrying the name.
        Object[] entry = CIPHERS.get(algorithm);
        if (entry == null) {
            throw new FormatException(algorithm);
        }
        // With NoPadding, doFinal needs input that is a whole number of blocks; with PKCS5Padding,
        // decryption removes the padding and fails on bad padding.
        Cipher cipher = Cipher.getInstance((String) entry[0]);
        cipher.init(mode, keyFactory.createKey((String) entry[1], (Integer) entry[2]),
                new IvParameterSpec(keyFactory.createIv((Integer) entry[3])));
        return cipher;
    }
}
