package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.TransportException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * A public key algorithm: its key blob and signature blob (RFC 4253 section 6.6).
 */
public abstract class KeyFormat {
    /** The name in the last signature blob read. */
    protected String signatureName;

    public abstract byte[] format(PublicKey key) throws IOException;

    public abstract PublicKey getKeyFrom(byte[] blob) throws IOException;

    /** The name of the signatures that {@link #sign} makes. */
    public abstract String getSignatureName();

    /** The JCE signature algorithm for a signature name. */
    protected abstract String getJavaSignature(String name);

    public byte[] getSignatureFrom(byte[] signatureBlob) throws IOException {
        SshReader reader = new SshReader(signatureBlob);
        signatureName = reader.readString();
        return reader.readStringAsByteArray();
    }

    /**
     * @throws InvalidHostKeyException if the signature does not match
     */
    public void verifySignature(byte[] signature, byte[] data, PublicKey key) throws IOException {
        try {
            Signature s = Signature.getInstance(getJavaSignature(signatureName));
            s.initVerify(key);
            s.update(data);
            if (!s.verify(signature)) {
                throw new InvalidHostKeyException(signatureName);
            }
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }

    public byte[] sign(byte[] data, PrivateKey key) throws IOException {
        try {
            Signature s = Signature.getInstance(getJavaSignature(getSignatureName()));
            s.initSign(key);
            s.update(data);
            SshWriter w = new SshWriter();
            w.writeString(getSignatureName());
            w.writeString(s.sign());
            return w.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }
}
