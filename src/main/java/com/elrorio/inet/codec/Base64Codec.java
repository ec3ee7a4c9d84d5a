/*
 * Converts bytes to Base64 text and back. encode packs each group of three bytes into a 24-bit
 * value and reads it out as four alphabet characters, padding short groups with '=' and adding
 * CRLF when the line counter hits lineLength. decode skips characters outside the decode table,
 * sizes its output from the valid-character count, then shifts in six bits at a time and emits a
 * byte whenever eight are buffered. The static block fills both lookup tables before either method
 * runs.
 */
package com.elrorio.inet.codec;

/**
 * Base64 implementation of <code>Codec</code>.
 *
 */
public class Base64Codec implements Codec {
    /**
     * Breaks occur only when the per-line count equals this exactly; the default 72 breaks after
     * 18 groups, or 54 input bytes.
     */
    int lineLength = 72;

    private static char[] alphabet = unscramble(prepare("")).toCharArray();
    private static byte[] decodeTable = new byte[256];
    private static final String[] messages = {unscramble(prepare("")),
            unscramble(prepare(""))};

    static {
        // Index 64 holds '=', used for the missing positions of a short final group.
        alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
        // initialize the decode table
        for (int i = 0; i < 256; decodeTable[i++] = -1)
            ;
        // Letters and digits get values 0–61, e.g. 'c' maps to 26 + 2 = 28; '=' and all other
        // bytes stay -1, so decode ignores them.
        for (int i = 'A'; i <= 'Z'; decodeTable[i] = (byte) (i++ - 'A'))
            ;
        for (int i = 'a'; i <= 'z'; decodeTable[i] = (byte) (26 + i++ - 'a'))
            ;
        for (int i = '0'; i <= '9'; decodeTable[i] = (byte) (52 + i++ - '0'))
            ;

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }

    public char[] encode(byte[] data) {
        // room for the encoded characters plus line breaks
        int len = ((data.length + 2) / 3) * 6;
        char[] out = new char[len];
        int linect = 0;
        int outIndex = 0;
        int i = 0;

        while (i < data.length) {
            boolean trip = false;
            boolean quad = false;

            int val = (0xFF & data[i]);

            val <<= 8;

            if ((i + 1) < data.length) {
                val |= (0xFF & data[i + 1]);
                trip = true;
            }

            val <<= 8;

            if (((i + 2) < data.length)) {
                val |= (0xFF & data[i + 2]);
                quad = true;
            }

            // Missing bytes were shifted in as zeros and become alphabet[64]. One byte 0x4D gives
            // 0x4D0000, read as 19, 16, giving "TQ==".
            out[outIndex + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[outIndex + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[outIndex + 1] = alphabet[val & 0x3F];
            val >>= 6;
            out[outIndex + 0] = alphabet[val & 0x3F];
            linect += 4;

            if (linect == lineLength) {
                out[outIndex + 4] = '\r';
                out[outIndex + 5] = '\n';
                outIndex += 2;
                linect = 0;
            }

            i += 3;
            outIndex += 4;
        } // while

        char[] chunk = new char[outIndex];
        System.arraycopy(out, 0, chunk, 0, outIndex);
        return chunk;
    }

    public byte[] decode(char[] c64Data) {
        byte[] out;
        int validChars = c64Data.length;

        for (int i = 0; i < c64Data.length; ++i) {
            if ((c64Data[i] > 255) || ((decodeTable[c64Data[i]] < 0))) {
                --validChars;
            }
        }

        // Leftover 3 valid chars carry 18 bits, two bytes; 2 carry one byte; 1 carries none.
        // "TQ==" has two valid chars, so one byte.
        out = new byte[(validChars / 4) * 3
                + ((validChars % 4 == 3) ? 2 : 0)
                + ((validChars % 4 == 2) ? 1 : 0)];

        int bitBuffer = 0;
        int bitBufferLen = 0;
        int count = 0;

        for (int i = 0; i < c64Data.length; ++i) {
            int b64 = (c64Data[i] > 255) ? -1 : decodeTable[c64Data[i]];

            if (b64 >= 0) {
                // Old bits shift out of the int, harmless since only the low bitBufferLen + 8 bits
                // are read. For "TQ": 19<<6 | 16 = 1232, length 12 drops to 4, 1232 >> 4 = 0x4D.
                bitBuffer <<= 6;
                bitBuffer |= b64;
                bitBufferLen += 6;

                if (bitBufferLen >= 8) {
                    bitBufferLen -= 8;
                    out[count++] = (byte) ((bitBuffer >> bitBufferLen) & 0xFF);
                }
            }
        }

        if (count != out.length) {
            throw new Error(messages[1] + count + messages[0] + out.length + "");
        }

        return out;
    }

    /**
     * Unchecked; zero, negative or non-multiples of 4 never match the counter, so no breaks
     * appear.
     */
    public void setLineLength(int lineLength) {
        this.lineLength = lineLength;
    }

    public int getLineLength() {
        return lineLength;
    }

    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 28;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key repeating every five positions.
     */
    private static String unscramble(char[] value) {
        char[] chars = value;
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] = (char) (chars[i] ^ (
                    (i % 5) == 0 ? 51 :
                            (i % 5) == 1 ? 125 :
                                    (i % 5) == 2 ? 63 :
                                            (i % 5) == 3 ? 99 :
                                                    28
            ));
        return new String(chars).intern();
    }
}
