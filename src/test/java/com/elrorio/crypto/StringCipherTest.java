/*
 * Round-trips a non-ASCII string through a password-based StringCipher: the cipher text differs
 * from the plain text, a new cipher from the same password decrypts it, and a different password
 * gives a different cipher text.
 */
package com.elrorio.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class StringCipherTest {

    @Test
    public void passwordCipherRoundTrip() {
        String secret = StringCipher.fromPassword("pw").encrypt("site password \u00e9");
        assertNotEquals("site password \u00e9", secret);
        assertEquals("site password \u00e9", StringCipher.fromPassword("pw").decrypt(secret));
        assertNotEquals(secret, StringCipher.fromPassword("other").encrypt("site password \u00e9"));
    }
}
