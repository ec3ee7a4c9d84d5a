/*
 * Checks host-key fingerprints for a fixed ed25519 key blob. The formatter must yield exactly the
 * string ssh-keygen printed. A verifier backed by an SshHostKeys store holding that fingerprint
 * for the loopback address must accept the blob and throw VerificationException for the same blob
 * with one bit flipped. It also checks that a copied store changes independently of its source,
 * and that the default verifier of SshParameters refuses the key.
 */
package com.elrorio.inet.ssh.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.util.Base64;

import org.junit.Test;

public class HostKeyFingerprintVerifierTest {
    // an ed25519 public key and the fingerprint that ssh-keygen -l printed for it
    private static final byte[] BLOB = Base64.getDecoder().decode(
            "AAAAC3NzaC1lZDI1NTE5AAAAIJXYC0+24rO8lsxzbxzkBz+pUQn/spP5v0Z472bAuTgM");
    /**
     * OpenSSH's form: "SHA256:", then the 32-byte SHA-256 digest of the blob in base64 without
     * padding, which is 43 characters.
     */
    private static final String FINGERPRINT = "SHA256:jWWzTw8Wp+WjQafbDbJTjQolHmtRJTomzVI15sqqYpU";

    @Test
    public void fingerprintIsTheOneOpenSshPrints() {
        assertEquals(FINGERPRINT, new OpenSSHFingerprintFormatter().format(BLOB));
    }

    @Test
    public void acceptsAStoredFingerprintAndRefusesAnother() throws Exception {
        InetAddress host = InetAddress.getLoopbackAddress();
        SshHostKeys keys = new SshHostKeys();
        keys.addKey(host, FINGERPRINT);
        HostKeyFingerprintVerifier verifier = new HostKeyFingerprintVerifier(keys);
        verifier.verify(host, BLOB);
        byte[] other = BLOB.clone();
        // Flipping one bit changes the digest, so the stored fingerprint no longer matches this
        // blob.
        other[other.length - 1] ^= 1;
        try {
            verifier.verify(host, other);
            fail();
        } catch (HostKeyVerifier.VerificationException expected) {
        }
        // a copy of the store keeps keys of its own; parameters made without a verifier know no key
        SshHostKeys copy = new SshHostKeys(keys);
        copy.addKey(host, "other");
        copy.removeKey(host, FINGERPRINT);
        // Adding "other" to the copy and removing FINGERPRINT from it leave the original as it
        // was.
        assertTrue(keys.isKnownKey(host, FINGERPRINT));
        assertFalse(keys.isKnownKey(host, "other"));
        try {
            new SshParameters("127.0.0.1", "u", "p").getHostKeyVerifier().verify(host, BLOB);
            fail();
        } catch (HostKeyVerifier.VerificationException expected) {
        }
    }
}
