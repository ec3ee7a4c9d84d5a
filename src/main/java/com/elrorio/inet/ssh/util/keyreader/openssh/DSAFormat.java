/*
 * Reads DSA keys in the OpenSSH PEM form, mapping the DER integers to DSA key specs.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends PemFormat {

    public DSAFormat() {
        super("DSA");
    }

    /** version, p, q, g, y, x */
    @Override
    protected KeyPairSpec restoreKeyPair(BigInteger[] v) {
        // The specs take the key value first, then p, q and g: y at index 4 for the public key and
        // x at index 5 for the private one.
        return new KeyPairSpec("DSA", new DSAPublicKeySpec(v[4], v[1], v[2], v[3]), new DSAPrivateKeySpec(v[5], v[1], v[2], v[3]));
    }
}
