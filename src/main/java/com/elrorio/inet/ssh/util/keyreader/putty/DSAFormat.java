/*
 * Reads DSA keys from PuTTY files: p, q, g and y come from the public blob, and x comes from the
 * decrypted private blob.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.ssh.util.keyreader.sshcom.DataReader;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends PuttyFormat {

    public DSAFormat() {
        super("ssh-dss");
    }

    /** public: "ssh-dss", p, q, g, y; private: x */
    @Override
    protected KeyPairSpec restoreKeyPair(DataReader publicBlob, DataReader privateBlob) throws IOException {
        // The first string is the key type name, which is read and dropped.
        publicBlob.readStringAsByteArray();
        BigInteger p = readMpint(publicBlob);
        BigInteger q = readMpint(publicBlob);
        BigInteger g = readMpint(publicBlob);
        BigInteger y = readMpint(publicBlob);
        // Both specs share p, q and g from the public blob; the DSA spec constructors take the key
        // value first.
        return new KeyPairSpec("DSA", new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(readMpint(privateBlob), p, q, g));
    }
}
