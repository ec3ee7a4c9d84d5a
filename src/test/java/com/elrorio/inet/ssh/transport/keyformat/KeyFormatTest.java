/*
 * Round-trips signatures through an SSH key format for an RSA pair from TestSshServer and a
 * freshly generated 1024-bit DSA pair. The public key is turned into a blob and read back, the
 * data are signed with the private key, and the signature is verified. Then one bit of the
 * signature blob is flipped, and verification must throw InvalidHostKeyException with the format's
 * signature name as its message.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.ssh.TestSshServer;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import org.junit.Test;

public class KeyFormatTest {
    /** A signature checks out against its key blob and data; a tampered one is refused. */
    private static void signVerifyAndTamper(KeyFormat format, KeyPair keys) throws IOException {
        byte[] data = {1, 2, 3};
        byte[] blob = format.format(keys.getPublic());
        byte[] signatureBlob = format.sign(data, keys.getPrivate());
        // This first verification must not throw. The untampered signature is the control that
        // makes the refusal below meaningful.
        format.verifySignature(format.getSignatureFrom(signatureBlob), data, format.getKeyFrom(blob));
        signatureBlob[signatureBlob.length - 1] ^= 1;
        try {
            format.verifySignature(format.getSignatureFrom(signatureBlob), data, format.getKeyFrom(blob));
            fail();
        } catch (InvalidHostKeyException expected) {
            assertEquals(format.getSignatureName(), expected.getMessage());
        }
    }

    @Test
    public void rsaSignaturesAreCheckedAndTamperedOnesRefused() throws IOException {
        signVerifyAndTamper(new RSAKeyFormat(), TestSshServer.USER_KEY);
    }

    @Test
    public void dssSignaturesAreCheckedAndTamperedOnesRefused() throws IOException, NoSuchAlgorithmException {
        KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
        g.initialize(1024);
        signVerifyAndTamper(new DSSKeyFormat(), g.generateKeyPair());
    }
}
