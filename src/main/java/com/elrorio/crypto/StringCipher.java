/*
 * Wraps an encrypting and a decrypting JCE cipher built once from the same transform, key and IV,
 * so strings can be turned into Base64 text and back. Factories either take a raw key with a new
 * 8-byte IV or derive a 16-byte key and an 8-byte IV from one password through
 * CryptoUtil.deriveKey. encrypt encodes text as UTF-8, runs the encryptor and Base64-encodes;
 * decrypt runs the same steps in reverse. The public static counter is shared with CryptoUtil and
 * changes both classes' behaviour when nonzero.
 */
package com.elrorio.crypto;

import com.elrorio.files.Base64Codec;
import com.elrorio.files.Codec;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * A symmetric cipher for use on a String.
 */
public class StringCipher {
    /**
     * Each cipher is reused for every call and locked while in use, since one Cipher object cannot
     * serve concurrent doFinal calls.
     */
    private final Cipher encryptor;
    private final Cipher decryptor;
    private static final String[] strings;
    private static final String charset;
    private static final Codec codec;
    /**
     * Read by CryptoUtil and this class; CryptoUtil.hashBytes may raise it.
     */
    public static int counter;

    public static StringCipher fromKey(byte[] key) {
        // Blowfish works on 8-byte blocks, and CBC needs an IV of one block, hence the 8-byte
        // array.
        return new StringCipher("Blowfish/CBC/PKCS5Padding", key, new byte[8]);
    }

    public static StringCipher fromPassword(String password) {
        return fromPasswordAndSalt("Blowfish/CBC/PKCS5Padding", password);
    }

    public static StringCipher fromAltKey(byte[] key) {
        // Uses the transform stored at strings[1] by the static block.
        return new StringCipher(strings[1], key, new byte[8]);
    }

    public static StringCipher fromAltPassword(String password) {
        return fromPasswordAndSalt(strings[1], password);
    }

    public static StringCipher fromPasswordAndSalt(String transform, String password) {
        char[] pw = password.toCharArray();
        try {
            byte[] key = CryptoUtil.deriveKey(pw, 16);
            // Key and IV come from the same password, differing only in requested length, so a
            // given password always produces the same cipher pair.
            byte[] salt = CryptoUtil.deriveKey(pw, 8);
            return new StringCipher(transform, key, salt);
        } catch (CryptoException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Create a cipher of the given <code>transformation</code>, <code>key</code>
     * and <code>salt</code>
     */
    public StringCipher(String transform, byte[] key, byte[] salt) {
        try {
            // A null provider makes CryptoUtil use the default provider lookup; the salt argument
            // serves as the IV.
            encryptor = CryptoUtil.getEncryptCipher(transform, key, salt, null);
            decryptor = CryptoUtil.getDecryptCipher(transform, key, salt, null);
        } catch (CryptoException e) {
            // Only the message is kept, so the original CryptoException is not attached as cause.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Encrypt the given <code>cleartext</code>.
     */
    public String encrypt(String cleartext) {
        // With counter zero, null maps to null and "" to "" without touching the cipher.
        if (StringCipher.counter == 0) {
            if (cleartext == null) {
                return null;
            }
        }
        if (StringCipher.counter == 0) {
            if (cleartext.length() == 0) {
                return "";
            }
            // doFinal resets the cipher for its next use, so the lock keeps one thread's data from
            // mixing with another's.
            synchronized (encryptor) {
                try {
                    byte[] cleartextBytes = cleartext.getBytes(StandardCharsets.UTF_8);
                    byte[] encryptedData = encryptor.doFinal(cleartextBytes);
                    return codec.encode(encryptedData);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return cleartext;
    }

    /**
     * Decrypt the given <code>encryptedValue</code>.
     */
    public String decrypt(String encryptedValue) {
        if (StringCipher.counter == 0) {
            if (encryptedValue == null) {
                return null;
            }
        }
        if (StringCipher.counter == 0) {
            if (encryptedValue.length() == 0) {
                return "";
            }
            synchronized (decryptor) {
                // Decoding errors come straight from the codec; padding or key errors from doFinal
                // are wrapped in RuntimeException.
                byte[] encryptedData = codec.decode(encryptedValue);
                try {
                    byte[] rawBytes = decryptor.doFinal(encryptedData);
                    return new String(rawBytes, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return encryptedValue;
    }

    static {
        // Decodes the XOR-obfuscated string constants
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        // Applies the same position-based XOR as CryptoUtil but with a different set of five
        // values.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 73;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 107;
                        break;
                    case 3:
                        key = 4;
                        break;
                    default:
                        key = 71;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }

        // The first entry goes to charset, and the other two become strings, whose index 1 is the
        // transform of fromAltKey and fromAltPassword.
        charset = decoded[0];
        strings = new String[] {decoded[1], decoded[2]};

        // One codec instance is shared by every StringCipher for the Base64 step.
        codec = new Base64Codec();
    }

}
