/*
 * Checks an SSH server's host key against the fingerprints accepted for its address. The raw key
 * bytes are turned into a fingerprint string by a KeyFingerprintFormatter, and that string is
 * looked up in an SshHostKeys store under the given address. A miss raises VerificationException.
 * Both collaborators are required at construction and never replaced. getKnownKeys returns the
 * same store object the checks use, so keys added to it later affect later checks.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.files.Checks;

import java.net.InetAddress;

public class HostKeyFingerprintVerifier implements HostKeyVerifier {

    private final KeyFingerprintFormatter formatter;
    private final SshHostKeys knownKeys;
    /**
     * Text pieces that toString places around the formatter and the store; filled once by the
     * static block below.
     */
    private static final String[] decodedStrings;

    // XOR-decodes the string constants
    static {

        String[] result = new String[2];

        int length, index;
        char c;
        int mask;

        {
            char[] target = "".toCharArray();
            int len = target.length;
            char[] copy = target;
            for(index = 0; (length = len) > index; ++index) {
                c = copy[index];
                switch(index % 5) {
                    case 0:
                        mask = '?';
                        break;
                    case 1:
                        mask = 'f';
                        break;
                    case 2:
                        mask = '~';
                        break;
                    case 3:
                        mask = 'x';
                        break;
                    default:
                        mask = '\u001d';
                }
                copy[index] = (char)(c ^ mask);
            }
            String _decoded = new String(copy).intern();
            index = length;
            result[0] = _decoded;
        }

        {
            char[] target = "".toCharArray();
            int len = target.length;
            char[] copy = target;
            for(index = 0; (length = len) > index; ++index) {
                c = copy[index];
                switch(index % 5) {
                    case 0:
                        mask = '?';
                        break;
                    case 1:
                        mask = 'f';
                        break;
                    case 2:
                        mask = '~';
                        break;
                    case 3:
                        mask = 'x';
                        break;
                    default:
                        mask = '\u001d';
                }
                copy[index] = (char)(c ^ mask);
            }
            String s = new String(copy).intern();
            index = length;
            result[1] = s;
        }

        decodedStrings = result;
    }

    /**
     * Nulls are rejected through Checks.checkNotNull before any field is assigned.
     */
    public HostKeyFingerprintVerifier(KeyFingerprintFormatter formatter, SshHostKeys knownKeys) {
        Checks.checkNotNull(formatter);
        this.formatter = formatter;
        Checks.checkNotNull(knownKeys);
        this.knownKeys = knownKeys;
    }

    /**
     * Uses an OpenSSHFingerprintFormatter, so stored keys must be in the string form that
     * formatter produces.
     */
    public HostKeyFingerprintVerifier(SshHostKeys knownKeys) {
        this(new OpenSSHFingerprintFormatter(), knownKeys);
    }

    /**
     * The formatted fingerprint must equal one of the strings stored for hostAddress exactly. An
     * address with no stored keys never passes.
     */
    public void verify(InetAddress hostAddress, byte[] hostKey) throws VerificationException {
        if (!knownKeys.isKnownKey(hostAddress, formatter.format(hostKey))) {
            throw new VerificationException();
        }
    }

    public SshHostKeys getKnownKeys() {
        return knownKeys;
    }

    @Override
    public String toString() {
        // Joins the two prefix pieces with the formatter and store in turn and closes with a
        // brace.
        StringBuilder sb = new StringBuilder();
        sb.append(decodedStrings[0]);
        sb.append(formatter);
        sb.append(decodedStrings[1]);
        sb.append(knownKeys);
        sb.append('}');
        return sb.toString();
    }
}
