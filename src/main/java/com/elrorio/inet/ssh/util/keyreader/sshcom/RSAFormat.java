/*
 * Reads an RSA key pair by unwrapping one length-prefixed string and reading the public exponent,
 * the private exponent and the modulus as mpints, in that order; both returned specs share the
 * modulus.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {
    
    private static final String algorithm = "".intern();

    @Override
    protected String getAlgorithm() {
        return "RSA";
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader in = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        DataReader keyInput = new DataReader(new ByteArrayInputStream(in.readStringAsByteArray()));

        // Only the first three values are read, and anything after the modulus in the unwrapped
        // string is left unread.
        BigInteger publicExponent = keyInput.readMpint();
        BigInteger privateExponent = keyInput.readMpint();
        BigInteger modulus = keyInput.readMpint();

        RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
        RSAPrivateKeySpec prKeySpec = new RSAPrivateKeySpec(modulus, privateExponent);

        return new KeyPairSpec(getAlgorithm(), pubKeySpec, prKeySpec);
    }

}
