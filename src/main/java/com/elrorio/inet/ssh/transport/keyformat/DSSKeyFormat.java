/*
 * Converts DSA public keys to and from the ssh-dss blob: the name followed by p, q, g and y as
 * mpints. Verification and signing use the JCE P1363 encoding, whose raw r and s match the 40-byte
 * ssh-dss signature instead of DER.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.TransportException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * ssh-dss keys and signatures (RFC 4253 section 6.6); the signature is r and s, 20 bytes each.
 */
public class DSSKeyFormat extends KeyFormat {
    public byte[] format(PublicKey key) throws IOException {
        DSAPublicKey dsa = (DSAPublicKey) key;
        DSAParams p = dsa.getParams();
        SshWriter w = new SshWriter();
        w.writeString("ssh-dss");
        w.writeMpint(p.getP());
        w.writeMpint(p.getQ());
        w.writeMpint(p.getG());
        w.writeMpint(dsa.getY());
        return w.toByteArray();
    }

    /**
     * The leading name string is read and not checked.
     */
    public PublicKey getKeyFrom(byte[] blob) throws IOException {
        SshReader r = new SshReader(blob);
        r.readString();
        BigInteger p = r.readMpint();
        BigInteger q = r.readMpint();
        BigInteger g = r.readMpint();
        // y is the first constructor argument but is read last, after p, q and g, because
        // arguments are evaluated left to right.
        DSAPublicKeySpec spec = new DSAPublicKeySpec(r.readMpint(), p, q, g);
        try {
            return KeyFactory.getInstance("DSA").generatePublic(spec);
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }

    public String getSignatureName() {
        return "ssh-dss";
    }

    protected String getJavaSignature(String name) {
        // The signature name is ignored; every ssh-dss signature uses SHA-1 with DSA.
        return "SHA1withDSAinP1363Format";
    }
}
