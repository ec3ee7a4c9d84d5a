/*
 * Holds one key entry as an algorithm name, an encryption algorithm name, a map of comments and
 * the raw key pair bytes, and never changes after construction. decrypt and encrypt pass the bytes
 * through a cipher that the CipherFactory builds from the encryption algorithm and an IKeyFactory.
 * Each returns a new Record instead of changing this one.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {
    
    public static final String NO_ENCRYPTION = "".intern();

    private final String algorithm;
    
    private final String encryptionAlgorithm;
    
    private final Map comments;
    
    private final byte[] keyPairData;
    
    private static final String[] texts = {
    "".intern(),
    "".intern(),
    "".intern()
    };
    
    public Record(String algorithm, String encryptionAlgorithm, Map comments, byte[] keyPairData) {
        Checks.notNull(algorithm);
        Checks.notNull(encryptionAlgorithm);
        Checks.notNull(comments);
        Checks.notNull(keyPairData);

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        // The map and the byte array are copied, so later changes made by the caller cannot reach
        // this record.
        this.comments = new HashMap(comments);
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        return !encryptionAlgorithm.equalsIgnoreCase("none");
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String key) {
        // The map is raw, so a non-String value stored under key makes this cast throw
        // ClassCastException.
        return (String) comments.get(key);
    }

    public Iterator comments() {
        return comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        // Each call returns a fresh copy, so callers cannot change the stored bytes.
        return keyPairData.clone();
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Checks.notNull(cipherFactory);
        Checks.notNull(keyFactory);

        // An unencrypted record is returned as it is, and no cipher is built.
        if (!isEncrypted()) {
            return this;
        }

        try {
            // doFinal processes the whole data in one call. Any exception from building or running
            // the cipher is rethrown as a FormatException that carries only its message.
            byte[] keyPairData = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(this.keyPairData);
            return new Record(algorithm, NO_ENCRYPTION, comments, keyPairData);
        } catch (Exception ex) {
            throw new FormatException(ex.getMessage());
        }
    }

    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Checks.notNull(encryptionAlgorithm);
        Checks.notNull(cipherFactory);
        Checks.notNull(keyFactory);

        try {
            byte[] keyPairData = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(this.keyPairData);
            return new Record(algorithm, encryptionAlgorithm, comments, keyPairData);
        } catch (Exception ex) {
            throw new FormatException(ex.getMessage());
        }
    }

    @Override
    public String toString() {
        String text = algorithm;
        text += texts[0];
        text += isEncrypted() ? texts[2] : texts[1];
        return text;
    }
    
}
