/*
 * Parses an SSH.com private key. It finds the armour markers, collects the headers and the Base64
 * body, checks the magic number, and checks that the key type starts with the prefix for the
 * subclass's algorithm. The remaining key data then goes to Record for decryption, and the
 * decrypted record goes to the subclass. Every failure leaves as FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The SSH.com ("SSH2 ENCRYPTED PRIVATE KEY") armour: headers, then a base64 record of magic
 * number, length, key type, cipher name and the (encrypted) key data.
 */
public abstract class SSHComFormat implements KeyPairFormat {

    private static final int MAGIC = 0x3f6ff9eb;

    /** The SSH.com key types by JCE algorithm. */
    private static final Map<String, String> KEY_TYPES = Map.of("RSA", "if-modn{", "DSA", "dl-modp{");

    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        String text = new String(data, StandardCharsets.UTF_8);
        int start = text.indexOf("---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----");
        int end = text.indexOf("---- END SSH2 ENCRYPTED PRIVATE KEY ----");
        if (start < 0 || end < start) {
            throw new FormatException(getAlgorithm());
        }
        try {
            Map<String, String> comments = new HashMap<String, String>();
            StringBuilder body = new StringBuilder();
            String[] lines = text.substring(start, end).split("\r?\n");
            // Starting at 1 skips the BEGIN line, which the substring includes.
            for (int i = 1; i < lines.length; i++) {
                String line = lines[i].trim();
                int colon = line.indexOf(": ");
                if (colon > 0) {
                    // A trailing backslash joins the next line to this header. colon still points
                    // into the unchanged first part, so the name is cut correctly.
                    while (line.endsWith("\\") && i + 1 < lines.length) {
                        line = line.substring(0, line.length() - 1) + lines[++i].trim();
                    }
                    comments.put(line.substring(0, colon), line.substring(colon + 2));
                } else {
                    // Every line without ": ", blank ones included, is part of the Base64 body.
                    body.append(line);
                }
            }
            DataReader in = new DataReader(new ByteArrayInputStream(Base64.getDecoder().decode(body.toString())));
            if (in.readInt() != MAGIC) {
                throw new FormatException(getAlgorithm());
            }
            // The length field is read only to move past it.
            in.readInt();
            String keyType = new String(in.readStringAsByteArray(), StandardCharsets.US_ASCII);
            String cipher = new String(in.readStringAsByteArray(), StandardCharsets.US_ASCII);
            // RSA keys must start with if-modn{ and DSA keys with dl-modp{; a mismatch throws with
            // the found type as the message.
            if (!keyType.startsWith(KEY_TYPES.get(getAlgorithm()))) {
                throw new FormatException(keyType);
            }
            // The last string is the key data. Record receives it together with the type, the
            // cipher name and the headers, and decryption uses a KeyFactory built from the
            // passphrase.
            Record record = new Record(keyType, cipher, comments, in.readStringAsByteArray());
            return restoreKeyPair(record.decrypt(new CipherFactory(), new KeyFactory(passphrase))).toKeyPair();
        } catch (FormatException e) {
            throw e;
        } catch (Exception e) {
            throw new FormatException(String.valueOf(e.getMessage()));
        }
    }
}
