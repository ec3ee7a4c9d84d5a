/*
 * Parses a PEM private key. It finds the BEGIN and END markers for the subclass's type and
 * collects the Base64 body and the DEK-Info header. If that header is present it decrypts the DER,
 * then reads every element of the DER sequence as an integer and lets the subclass build the key
 * pair. Every failure leaves as FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.DerivedKeyFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * The PEM form that OpenSSH writes with "ssh-keygen -m PEM": a DER sequence of integers,
 * optionally encrypted as the DEK-Info header says (OpenSSL's MD5 key derivation).
 */
abstract class PemFormat implements KeyPairFormat {

    private final String type;

    PemFormat(String type) {
        this.type = type;
    }

    /** Builds the key pair from the integers of the DER sequence. */
    protected abstract KeyPairSpec restoreKeyPair(BigInteger[] values);

    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        String text = new String(data, StandardCharsets.US_ASCII);
        String begin = "-----BEGIN " + type + " PRIVATE KEY-----";
        int start = text.indexOf(begin);
        int end = text.indexOf("-----END " + type + " PRIVATE KEY-----");
        // A missing marker, or an END marker before the BEGIN marker, is rejected with the type as
        // the message.
        if (start < 0 || end < start) {
            throw new FormatException(type);
        }
        try {
            String dekInfo = null;
            StringBuilder body = new StringBuilder();
            // Header lines containing a colon are dropped, except DEK-Info. The rest of the BEGIN
            // line yields an empty first piece, which adds nothing.
            for (String line : text.substring(start + begin.length(), end).split("\r?\n")) {
                if (line.startsWith("DEK-Info:")) {
                    // Nine is the length of "DEK-Info:".
                    dekInfo = line.substring(9).trim();
                } else if (line.indexOf(':') < 0) {
                    body.append(line.trim());
                }
            }
            byte[] der = Base64.getDecoder().decode(body.toString());
            if (dekInfo != null) {
                // The value has the form cipher name, comma, hex IV, such as AES-128-CBC followed
                // by 32 hex digits. Without a comma, parts[1] throws, and the catch below turns
                // that into FormatException.
                String[] parts = dekInfo.split(",");
                byte[] iv = HexFormat.of().parseHex(parts[1].trim());
                // The IV also salts the key derivation; the 32 derived bytes are cut to the
                // cipher's key length, for example 16 for AES-128.
                der = new CipherFactory().createDecipher(parts[0], new DerivedKeyFactory(deriveKey(passphrase, iv), iv)).doFinal(der);
            }
            ASN1Sequence sequence = ASN1Sequence.getInstance(der);
            BigInteger[] values = new BigInteger[sequence.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = ASN1Integer.getInstance(sequence.getObjectAt(i)).getValue();
            }
            // A sequence shorter than the subclass expects fails there with an index error, which
            // becomes FormatException.
            return restoreKeyPair(values).toKeyPair();
        } catch (FormatException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception keeps only its message, which becomes the text "null" when the
            // message is absent.
            throw new FormatException(String.valueOf(e.getMessage()));
        }
    }

    /** OpenSSL's EVP_BytesToKey with MD5, one round, the first 8 bytes of the IV as salt. */
    private static byte[] deriveKey(String passphrase, byte[] iv) throws Exception {
        // MD5 gives 16 bytes, so the loop runs twice: key[0..16] is MD5(passphrase, salt) and
        // key[16..32] is MD5(first block, passphrase, salt). digest resets the MessageDigest
        // between rounds.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] key = new byte[32];
        byte[] block = new byte[0];
        for (int i = 0; i < key.length; i += block.length) {
            md5.update(block);
            md5.update(passphrase.getBytes(StandardCharsets.UTF_8));
            md5.update(iv, 0, 8);
            block = md5.digest();
            System.arraycopy(block, 0, key, i, block.length);
        }
        return key;
    }
}
