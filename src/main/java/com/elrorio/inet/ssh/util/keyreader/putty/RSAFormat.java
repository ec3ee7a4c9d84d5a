/*
 * Reads RSA keys from PuTTY files: e and n come from the public blob, and d comes from the
 * decrypted private blob.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.ssh.util.keyreader.sshcom.DataReader;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends PuttyFormat {

    public RSAFormat() {
        super("ssh-rsa");
    }

    /** public: "ssh-rsa", e, n; private: d, p, q, iqmp */
    @Override
    protected KeyPairSpec restoreKeyPair(DataReader publicBlob, DataReader privateBlob) throws IOException {
        publicBlob.readStringAsByteArray();
        BigInteger e = readMpint(publicBlob);
        BigInteger n = readMpint(publicBlob);
        // Only d is read from the private blob; p, q and iqmp stay unread, so the private key is a
        // plain modulus-and-exponent spec without CRT values.
        return new KeyPairSpec("RSA", new RSAPublicKeySpec(n, e), new RSAPrivateKeySpec(n, readMpint(privateBlob)));
    }
}
