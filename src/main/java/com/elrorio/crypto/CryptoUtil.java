/*
 * Builds JCE ciphers and MessageDigest-based keys and hashes, wrapping underlying failures in
 * CryptoException. getEncryptCipher and getDecryptCipher both delegate to getCipher, which takes
 * the key algorithm from the transform text before the first slash. deriveKey feeds MD5 digests of
 * a password through a DigestBuffer until it holds enough bytes, and hashBytes digests data and,
 * through extendDigest, grows the digest when it is shorter than requested. Several branches read
 * the shared static StringCipher.counter, and hashBytes can raise it when Checks.flag is set, so
 * results depend on that shared state.
 */
package com.elrorio.crypto;

import com.elrorio.files.Checks;
import com.elrorio.files.DigestBuffer;
import com.elrorio.files.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * Filled once by the static block below; hashString passes index 1 as its charset name.
     */
    private static final String[] strings;

    static {
        // Decodes the XOR-obfuscated string constants
        String[] encoded = {"", ""};
        strings = new String[encoded.length];
        // Each character is XORed with one of five fixed values picked by its index modulo 5, so
        // applying the same step twice gives back the input.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 108;
                        break;
                    case 1:
                        key = 37;
                        break;
                    case 2:
                        key = 111;
                        break;
                    case 3:
                        key = 94;
                        break;
                    default:
                        key = 16;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
    }

    /**
     * Retrieve a JCE Cipher for encryption.
     */
    public static Cipher getEncryptCipher(String transform, byte[] key, byte[] iv, String provider) throws CryptoException {
        return getCipher(transform, Cipher.ENCRYPT_MODE, key, iv, provider);
    }

    /**
     * Retrieve a JCE Cipher for decryption.
     */
    public static Cipher getDecryptCipher(String transform, byte[] key, byte[] iv, String provider) throws CryptoException {
        return getCipher(transform, Cipher.DECRYPT_MODE, key, iv, provider);
    }

    /**
     * With counter zero, a null transform yields a NullCipher and a non-blank provider selects
     * that provider; otherwise the default provider lookup is used.
     */
    public static Cipher getCipher(String transform, int mode, byte[] key, byte[] iv, String provider) throws CryptoException {
        if (StringCipher.counter == 0) {
            if (transform == null) {
                return new NullCipher();
            }
        }
        try {
            Cipher cipher;
            if (StringCipher.counter == 0) {
                if (StringUtil.hasText(provider)) {
                    cipher = Cipher.getInstance(transform, provider);
                } else {
                    cipher = Cipher.getInstance(transform);
                }
            } else {
                cipher = Cipher.getInstance(transform);
            }
            // The key algorithm is the text before the first '/', so "Blowfish/CBC/PKCS5Padding"
            // gives "Blowfish"; a transform with no slash makes indexOf return -1, substring
            // throws, and the catch below turns that into a CryptoException.
            String algorithm = transform.substring(0, transform.indexOf('/'));
            SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
            IvParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(mode, keySpec, paramSpec);
            return cipher;
        } catch (Exception e) {
            // Unknown algorithms or providers, wrong key sizes and IV problems all reach the
            // caller as CryptoException with the original as cause.
            throw new CryptoException(e);
        }
    }

    /**
     * Derive a key from a password
     */
    public static byte[] deriveKey(char[] password, int keyLen) throws CryptoException {
        int counter = StringCipher.counter;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            DigestBuffer buffer = new DigestBuffer(keyLen);
            // The password chars are turned into a String and then encoded as UTF-8 before
            // hashing.
            byte[] data = StringUtil.getBytes(new String(password), StandardCharsets.UTF_8.name());

            byte[] key = null;
            while (buffer.size() < keyLen) {
                // Each round digests the current data with MD5 and appends it; whatever drain
                // returns becomes the input of the next round.
                buffer.append(digest.digest(data));
                data = buffer.drain();
                if (counter != 0) {
                    // the drained buffer itself becomes the result
                    key = data;
                    break;
                }
            }

            // The result is sized to keyLen and filled from the start of the buffer's array; only
            // NoSuchAlgorithmException is caught, so a shorter array makes arraycopy throw
            // unchecked.
            if (key == null) {
                key = new byte[keyLen];
            }
            System.arraycopy(buffer.array(), 0, key, 0, key.length);
            return key;
        } catch (NoSuchAlgorithmException ex) {
            throw new CryptoException(ex);
        }
    }

    /**
     * Hash the given data, extending the digest by rehashing when it is shorter than
     * <code>hashLen</code>, and return the first <code>hashLen</code> bytes.
     */
    public static byte[] hashBytes(byte[] data, int hashLen, String algorithm, String provider) throws CryptoException {
        int counter = StringCipher.counter;
        byte[] newResult;
        try {
            MessageDigest digest;
            if (counter == 0) {
                if (StringUtil.hasText(provider)) {
                    digest = MessageDigest.getInstance(algorithm, provider);
                } else {
                    digest = MessageDigest.getInstance(algorithm);
                }
            } else {
                digest = MessageDigest.getInstance(provider);
            }
            // With counter zero the result is exactly hashLen bytes: SHA-1's 20 bytes with hashLen
            // 32 are extended to 40 and then cut to 32, while hashLen 8 keeps only the first 8.
            byte[] result = digest.digest(data);
            int length = result.length;
            if (counter == 0) {
                if (length < hashLen) {
                    result = extendDigest(result, hashLen, digest);
                }
                length = hashLen;
            }
            // A negative hashLen fails here with NegativeArraySizeException, which the catch wraps
            // as CryptoException.
            newResult = new byte[length];
            System.arraycopy(result, 0, newResult, 0, newResult.length);
        } catch (Exception ex) {
            throw new CryptoException(ex);
        }
        // When Checks.flag is set, the snapshot taken on entry plus one is written back to
        // StringCipher.counter, which later calls in both classes read.
        if (Checks.flag) {
            counter++;
            StringCipher.counter = counter;
        }
        return newResult;
    }

    public static byte[] hashString(String data, int hashLen, String algorithm, String provider) throws CryptoException {
        byte[] bytes;
        try {
            // An unknown charset name surfaces as CryptoException; a null data string is not
            // checked.
            bytes = data.getBytes(strings[1]);
        } catch (UnsupportedEncodingException ex) {
            throw new CryptoException(ex);
        }
        return hashBytes(bytes, hashLen, algorithm, provider);
    }

    /**
     * Appends the digest of everything gathered so far until the total reaches hashLen: for SHA-1
     * and hashLen 50, 20 bytes become 40 and then 60.
     */
    private static byte[] extendDigest(byte[] input, int hashLen, MessageDigest digest) throws IOException {
        int counter = StringCipher.counter;
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        result.write(input);
        while (result.size() < hashLen) {
            // Clears leftover state so each round hashes only the accumulated bytes.
            digest.reset();
            digest.update(result.toByteArray());
            if (counter != 0) {
                break;
            }
            result.write(digest.digest());
        }
        return result.toByteArray();
    }

    /**
     * Only static members exist, so instances are never needed.
     */
    private CryptoUtil() {
    }

}
