/*
 * Compression that leaves data unchanged, registered under the name held in ALGORITHM. One update
 * form returns the input array itself. The other copies the requested slice into a new array and
 * bumps the inherited counter when checks are enabled.
 */
package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.files.Checks;

public final class NullCompression extends Compression {

    private static final String[] decodedStrings;

    static {
        // The same five-position XOR pass as the other string tables, with its own keys; this
        // table has a single entry.
        char[] chars;
        char[] chars1 = chars = "".toCharArray();
        int len;
        int i;
        char c;
        int key;
        for (i = 0, len = chars.length; i < len; i++) {
            c = chars1[i];
            switch (i % 5) {
            case 0:
                key = 0x46;
                break;
            case 1:
                key = 0x5a;
                break;
            case 2:
                key = 0x7b;
                break;
            case 3:
                key = 0x5b;
                break;
            default:
                key = 0x51;
                break;
            }
            chars1[i] = (char)(c ^ key);
        }
        decodedStrings = new String[] {
                new String(chars1).intern(),
            };
    };

    /**
     * Valid because static initializers run in text order, so the table above is already filled.
     */
    public static final String ALGORITHM = decodedStrings[0];

    public NullCompression() {
        super(ALGORITHM);
    }

    @Override
    public byte[] update(byte[] in) {
        // Returns the caller's array itself, so later writes to it show in the result, and no
        // counter is updated.
        return in;
    }

    @Override
    public byte[] update(byte[] in, int offset, int length) {
        byte[] out = new byte[length];
        // Copies exactly length bytes starting at offset; out-of-range arguments make
        // System.arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(in, offset, out, 0, out.length);

        if (Checks.enabled) {
            // Increments the inherited counter only when Checks.enabled is set.
            updateCount = (updateCount + 1);
        }

        return out;
    }
}
