/*
 * Parses a PuTTY key file in several steps. It reads the "Name: value" headers, joining each
 * multi-line block into one value. It then derives the cipher key, IV and MAC key from the
 * passphrase as the file version requires, and decrypts the private blob. Finally it checks the
 * MAC over the header fields and both blobs before the subclass reads any key numbers. A wrong
 * passphrase therefore shows up as a MAC mismatch, and every failure leaves as FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.DerivedKeyFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.ssh.util.keyreader.sshcom.DataReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.Argon2Parameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * PuTTY's PPK file, version 2 (SHA-1 key and MAC) and version 3 (Argon2 key, HMAC-SHA-256).
 */
abstract class PuttyFormat implements KeyPairFormat {

    /**
     * Any other Encryption value, including a missing header, counts as encrypted.
     */
    private static final String NONE = "none";

    private final String type;

    PuttyFormat(String type) {
        this.type = type;
    }

    /** Builds the key pair from the public and the (decrypted) private blob. */
    protected abstract KeyPairSpec restoreKeyPair(DataReader publicBlob, DataReader privateBlob) throws IOException;

    protected static BigInteger readMpint(DataReader in) throws IOException {
        // BigInteger reads the bytes as big-endian two's complement, the way SSH mpints are
        // stored, so a leading zero byte keeps a value positive.
        return new BigInteger(in.readStringAsByteArray());
    }

    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        try {
            Map<String, String> headers = new HashMap<String, String>();
            BufferedReader in = new BufferedReader(new StringReader(new String(data, StandardCharsets.UTF_8)));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                int colon = line.indexOf(": ");
                if (colon > 0) {
                    String name = line.substring(0, colon);
                    String value = line.substring(colon + 2);
                    // A header ending in -Lines gives a count of following lines, which are
                    // trimmed and joined into one Base64 value. If the file ends early, readLine
                    // returns null and the trim fails.
                    if (name.endsWith("-Lines")) {
                        StringBuilder lines = new StringBuilder();
                        for (int i = Integer.parseInt(value.trim()); i > 0; i--) {
                            lines.append(in.readLine().trim());
                        }
                        value = lines.toString();
                    }
                    // A repeated header name keeps its last value; lines without ": " are skipped.
                    headers.put(name, value);
                }
            }
            // Version 3 is chosen by the presence of its header. If neither header exists,
            // algorithm is null and the type check rejects the file.
            boolean version3 = headers.containsKey("PuTTY-User-Key-File-3");
            String algorithm = headers.get(version3 ? "PuTTY-User-Key-File-3" : "PuTTY-User-Key-File-2");
            if (!type.equals(algorithm)) {
                throw new FormatException(type);
            }
            String encryption = headers.get("Encryption");
            boolean encrypted = !NONE.equals(encryption);
            // An unencrypted file ignores the passphrase, so the passphrase may be null.
            byte[] pass = encrypted ? passphrase.getBytes(StandardCharsets.UTF_8) : new byte[0];
            byte[] publicBlob = Base64.getDecoder().decode(headers.get("Public-Lines"));
            byte[] privateBlob = Base64.getDecoder().decode(headers.get("Private-Lines"));
            // The 80 bytes hold the cipher key at 0 to 32, the IV at 32 to 48 and, for version 3,
            // the MAC key at 48 to 80.
            byte[] keys = new byte[80];
            HMac mac;
            byte[] macKey;
            if (version3) {
                if (encrypted) {
                    argon2(headers, pass, keys);
                }
                mac = new HMac(new SHA256Digest());
                // Version 3 without encryption uses an empty MAC key.
                macKey = encrypted ? Arrays.copyOfRange(keys, 48, 80) : new byte[0];
            } else {
                // Version 2 fills bytes 0 to 20 with SHA-1 of 0,0,0,0 and the passphrase, and
                // bytes 20 to 32 with the first 12 bytes of SHA-1 of 0,0,0,1 and the passphrase.
                // Bytes 32 to 48 stay zero, and that zero block becomes the IV.
                System.arraycopy(sha1(new byte[] {0, 0, 0, 0}, pass), 0, keys, 0, 20);
                System.arraycopy(sha1(new byte[] {0, 0, 0, 1}, pass), 0, keys, 20, 12);
                mac = new HMac(new SHA1Digest());
                // The version 2 MAC key is SHA-1 of this fixed text followed by the passphrase;
                // for an unencrypted file the passphrase part is empty.
                macKey = sha1("putty-private-key-file-mac-key".getBytes(StandardCharsets.US_ASCII), pass);
            }
            if (encrypted) {
                // For aes256-cbc this takes the first 32 bytes as the key and the 16 bytes from
                // offset 32 as the IV.
                privateBlob = new CipherFactory().createDecipher(encryption,
                        new DerivedKeyFactory(keys, Arrays.copyOfRange(keys, 32, 48))).doFinal(privateBlob);
            }
            ByteArrayOutputStream macData = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(macData);
            // Each field is written as a four-byte big-endian length followed by its bytes. The
            // private blob here is the decrypted one, so the MAC covers the plaintext.
            for (byte[] field : new byte[][] {algorithm.getBytes(StandardCharsets.UTF_8), encryption.getBytes(StandardCharsets.UTF_8),
                    headers.get("Comment").getBytes(StandardCharsets.UTF_8), publicBlob, privateBlob}) {
                out.writeInt(field.length);
                out.write(field);
            }
            // The hex comparison ignores case; a mismatch is rejected with the type as the
            // message.
            if (!HexFormat.of().formatHex(digest(mac, macKey, macData.toByteArray())).equalsIgnoreCase(headers.get("Private-MAC").trim())) {
                throw new FormatException(type);
            }
            return restoreKeyPair(new DataReader(new ByteArrayInputStream(publicBlob)),
                    new DataReader(new ByteArrayInputStream(privateBlob))).toKeyPair();
        } catch (FormatException e) {
            throw e;
        } catch (Exception e) {
            throw new FormatException(String.valueOf(e.getMessage()));
        }
    }

    private static void argon2(Map<String, String> headers, byte[] pass, byte[] out) {
        String kind = headers.get("Key-Derivation");
        // Any Key-Derivation value other than Argon2d or Argon2i selects Argon2id.
        int type = kind.equals("Argon2d") ? Argon2Parameters.ARGON2_d
                : kind.equals("Argon2i") ? Argon2Parameters.ARGON2_i : Argon2Parameters.ARGON2_id;
        Argon2BytesGenerator generator = new Argon2BytesGenerator();
        generator.init(new Argon2Parameters.Builder(type).withVersion(Argon2Parameters.ARGON2_VERSION_13)
                .withMemoryAsKB(Integer.parseInt(headers.get("Argon2-Memory").trim()))
                .withIterations(Integer.parseInt(headers.get("Argon2-Passes").trim()))
                .withParallelism(Integer.parseInt(headers.get("Argon2-Parallelism").trim()))
                .withSalt(HexFormat.of().parseHex(headers.get("Argon2-Salt").trim())).build());
        // Fills the whole 80-byte array, so the key, IV and MAC key all come from one Argon2 run,
        // using the decimal memory, passes and parallelism headers and the hex salt.
        generator.generateBytes(pass, out);
    }

    private static byte[] sha1(byte[] prefix, byte[] pass) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(prefix);
        // digest(pass) feeds the passphrase after the prefix and returns the SHA-1 of both.
        return sha1.digest(pass);
    }

    private static byte[] digest(HMac mac, byte[] key, byte[] data) {
        // init resets the MAC with the new key; the result is 20 bytes for SHA-1 and 32 bytes for
        // SHA-256.
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] result = new byte[mac.getMacSize()];
        mac.doFinal(result, 0);
        return result;
    }
}
