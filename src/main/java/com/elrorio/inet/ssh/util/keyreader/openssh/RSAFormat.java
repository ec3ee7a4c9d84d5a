package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends PemFormat {

    public RSAFormat() {
        super("RSA");
    }

    /** version, n, e, d, p, q, d mod (p-1), d mod (q-1), q^-1 mod p */
    @Override
    protected KeyPairSpec restoreKeyPair(BigInteger[] v) {
        return new KeyPairSpec("RSA", new RSAPublicKeySpec(v[1], v[2]),
                new RSAPrivateCrtKeySpec(v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]));
    }
}
