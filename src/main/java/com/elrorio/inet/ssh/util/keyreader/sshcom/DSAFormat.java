/*
 * Reads a DSA key pair from the record's key pair data. The outer data holds one length-prefixed
 * string, and its content is a run of mpints read in a fixed order: a leading value, then p, g, q,
 * y and x. These are packed into public and private DSA key specs that share p, q and g.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends SSHComFormat {
    
    private static final String algorithm = "".intern();

    @Override
    protected String getAlgorithm() {
        return "DSA";
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        // The key values sit inside one length-prefixed string, so that string is unwrapped before
        // any mpint is read.
        DataReader in = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        DataReader keyInput = new DataReader(new ByteArrayInputStream(in.readStringAsByteArray()));

        /* The leading value is read and discarded.
         * In DSA g^x mod p = y; x - private key, y - public key
         */
        keyInput.readMpint();
        BigInteger p = keyInput.readMpint(); //prime
        BigInteger g = keyInput.readMpint();
        BigInteger q = keyInput.readMpint();
        BigInteger y = keyInput.readMpint();
        BigInteger x = keyInput.readMpint();

        // The spec constructors take p, q, g, while the stream gives p, g, q, so the arguments are
        // reordered here.
        DSAPublicKeySpec pubKeySpec = new DSAPublicKeySpec(y, p, q, g);
        DSAPrivateKeySpec prKeySpec = new DSAPrivateKeySpec(x, p, q, g);
        return new KeyPairSpec(getAlgorithm(), pubKeySpec, prKeySpec);
    }

}
