/*
 * Converts RSA public keys to and from the ssh-rsa blob (name, exponent e, modulus n). It maps the
 * signature name found in a blob to a JCE algorithm, and signs as rsa-sha2-256 while the key blob
 * stays named ssh-rsa.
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
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * ssh-rsa keys (RFC 4253 section 6.6) with ssh-rsa, rsa-sha2-256 and rsa-sha2-512 signatures (RFC 8332).
 */
public class RSAKeyFormat extends KeyFormat {
    public byte[] format(PublicKey key) throws IOException {
        RSAPublicKey rsa = (RSAPublicKey) key;
        SshWriter w = new SshWriter();
        w.writeString("ssh-rsa");
        w.writeMpint(rsa.getPublicExponent());
        w.writeMpint(rsa.getModulus());
        return w.toByteArray();
    }

    public PublicKey getKeyFrom(byte[] blob) throws IOException {
        SshReader r = new SshReader(blob);
        r.readString();
        // The exponent comes first in the blob but second in RSAPublicKeySpec, so it is held in a
        // local while the modulus is read inline.
        BigInteger exponent = r.readMpint();
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(r.readMpint(), exponent));
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }

    public String getSignatureName() {
        return "rsa-sha2-256";
    }

    protected String getJavaSignature(String name) {
        // rsa-sha2-512 and rsa-sha2-256 select SHA-512 and SHA-256; any other name, ssh-rsa
        // included, falls back to SHA-1.
        return name.equals("rsa-sha2-512") ? "SHA512withRSA" : name.equals("rsa-sha2-256") ? "SHA256withRSA" : "SHA1withRSA";
    }
}
