/*
 * Carries an algorithm name with public and private key specs and turns them into a KeyPair
 * through the JCE KeyFactory for that algorithm. The format readers therefore only decode numbers
 * and leave key construction to this class.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.KeySpec;

public class KeyPairSpec {

    private final String algorithm;
    private final KeySpec publicKey;
    private final KeySpec privateKey;

    public KeyPairSpec(String algorithm, KeySpec publicKey, KeySpec privateKey) {
        this.algorithm = algorithm;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public KeyPair toKeyPair() throws GeneralSecurityException {
        // An unknown algorithm, or specs that do not fit it, throws GeneralSecurityException,
        // which the format readers turn into FormatException.
        KeyFactory factory = KeyFactory.getInstance(algorithm);
        return new KeyPair(factory.generatePublic(publicKey), factory.generatePrivate(privateKey));
    }
}
