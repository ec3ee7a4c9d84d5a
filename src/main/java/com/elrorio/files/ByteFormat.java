/*
 * Static helper that turns a byte array into one readable line of text for inspection.
 */
package com.elrorio.files;

public final class ByteFormat {

    private ByteFormat() {
    }

    /** Printable ASCII as it is, every other byte as \xNN. */
    public static String toText(byte[] bytes) {
        if (bytes == null) {
            // A null array gives the text "null" instead of throwing.
            return String.valueOf((Object) null);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (b >= 32 && b < 127) {
                sb.append((char) b);
            } else {
                // Masking with 0xff stops sign extension, so byte -1 prints as \xff and byte 10 as
                // \x0a.
                sb.append(String.format("\\x%02x", b & 0xff));
            }
        }
        return sb.toString();
    }
}
