/*
 * Describes one MAC by its JCE algorithm name and key length and creates keyed Mac instances from
 * it. The factory's provider is used when one is set. A name equal to nullMacName yields a NullMac
 * instead of a JCE lookup.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.mac.NullMac;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MacEntry {
    private static final String nullMacName;
    public final String javaAlgorithm;
    public final int keyLength;
    final AlgorithmFactory factory;

    public MacEntry(AlgorithmFactory factory, String javaAlgorithm, int keyLength) {
        this.factory = factory;
        this.javaAlgorithm = javaAlgorithm;
        this.keyLength = keyLength;
    }

    public Mac createMac(byte[] key) throws TransportException {
        if (javaAlgorithm.equals(nullMacName)) {
            return new NullMac();
        }
        String provider = factory.getProvider();
        Mac mac;
        try {
            // Uses the factory's provider when set, otherwise the default provider search.
            mac = provider != null ? Mac.getInstance(javaAlgorithm, factory.getProvider()) : Mac.getInstance(javaAlgorithm);
            initMac(mac, key);
        } catch (Exception e) {
            // An unknown algorithm or a rejected key becomes a TransportException.
            throw new TransportException(e);
        }
        return mac;
    }

    private void initMac(Mac mac, byte[] key) throws Exception {
        // The key spec takes its algorithm name from the Mac itself, for example HmacSHA256.
        mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
    }

    static {
        char[] c = "".toCharArray();

        for (int i = 0, cLength; i < (cLength = c.length); i++) {
            c[i] ^= (i % 5 == 0) ? 100 : (i % 5 == 1) ? 126 : (i % 5 == 2) ? 40 : (i % 5 == 3) ? 92 : 95;
        }

        nullMacName = new String(c).intern();
    }
}
