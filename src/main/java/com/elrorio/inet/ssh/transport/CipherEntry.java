/*
 * Describes one cipher by its JCE transformation name and key length, and creates initialised
 * Cipher objects from it. The block length is computed once, at construction, by instantiating the
 * cipher. The owning AlgorithmFactory supplies an optional provider name used for every lookup. A
 * javaAlgorithm equal to the first table entry skips JCE and yields a NullCipher.
 */
package com.elrorio.inet.ssh.transport;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherEntry {
    /**
     * The first entry names the algorithm handled as no encryption; the second is the prefix of
     * the error message for an unusable transformation.
     */
    private static final String[] stringTable = new String[2];
    public final String javaAlgorithm;
    public final int keyLength;
    public final int blockLength;
    final AlgorithmFactory factory;

    static {
        char[] c = "".toCharArray();

        for (int i = 0, cLength; i < (cLength = c.length); i++) {
            c[i] ^= (i % 5 == 0) ? 95 : (i % 5 == 1) ? 95 : (i % 5 == 2) ? 71 : (i % 5 == 3) ? 61 : 31;
        }

        stringTable[0] = new String(c).intern();

        char[] c1 = "".toCharArray();

        for (int i = 0, cLength; i < (cLength = c1.length); i++) {
            c1[i] ^= (i % 5 == 0) ? 95 : (i % 5 == 1) ? 95 : (i % 5 == 2) ? 71 : (i % 5 == 3) ? 61 : 31;
        }

        stringTable[1] = new String(c1).intern();
    }

    public CipherEntry(AlgorithmFactory factory, String javaAlgorithm, int keyLength) {
        this.factory = factory;
        this.javaAlgorithm = javaAlgorithm;
        this.keyLength = keyLength;
        // Computed at construction, so an unavailable transformation fails here with
        // IllegalArgumentException.
        blockLength = computeBlockLength();
    }

    public Cipher createCipher(byte[] key, byte[] iv, int operation) throws TransportException {
        if (javaAlgorithm.equals(stringTable[0])) {
            return new NullCipher();
        }
        String provider = factory.getProvider();
        Cipher c;
        try {
            // Uses the factory's provider when one is set, otherwise the default provider search.
            c = provider != null ? Cipher.getInstance(javaAlgorithm, factory.getProvider()) : Cipher.getInstance(javaAlgorithm);
            initCipher(c, operation, key, iv);
            return c;
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    private int computeBlockLength() {
        if (javaAlgorithm.equals(stringTable[0])) {
            return new NullCipher().getBlockSize();
        }
        String provider = factory.getProvider();
        Cipher c;
        try {
            c = provider != null ? Cipher.getInstance(javaAlgorithm, factory.getProvider()) : Cipher.getInstance(javaAlgorithm);
            // For AES/CTR/NoPadding this is 16.
            return c.getBlockSize();
        } catch (Exception e) {
            throw new IllegalArgumentException(stringTable[1] + javaAlgorithm);
        }
    }

    private void initCipher(Cipher cipher, int mode, byte[] key, byte[] iv) throws Exception {
        // Keeps only the algorithm part, so AES/CTR/NoPadding gives the key algorithm AES.
        String algorithm = cipher.getAlgorithm().toUpperCase();
        int t = algorithm.indexOf('/');

        if (t > 0) {
            algorithm = algorithm.substring(0, t);
        }

        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        // Ciphers that the factory lists as taking no IV are initialised with a null parameter;
        // all others get the IV.
        IvParameterSpec ivSpec = AlgorithmFactory.getNoIvCiphers().contains(algorithm)
            ? null
            : new IvParameterSpec(iv);

        cipher.init(mode, keySpec, ivSpec);
    }
}
