package com.elrorio.files;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a ByteStringBuilder at a delimiter. With whole the delimiter is one byte sequence (such as
 * CRLF or a boundary), else each of its bytes delimits. With returnDelims the delimiters come as
 * tokens too. Empty tokens are skipped; an empty delimiter gives the whole text as one token.
 */
public class ByteTokenizer implements Enumeration<Object> {

    private final ByteStringBuilder text;
    private final byte[] bytes;
    private final byte[] delim;
    private final boolean whole;
    private final boolean returnDelims;
    private int pos;

    public ByteTokenizer(ByteStringBuilder text, byte[] delim) {
        this(text, delim, false, false);
    }

    public ByteTokenizer(ByteStringBuilder text, byte[] delim, boolean whole) {
        this(text, delim, whole, false);
    }

    public ByteTokenizer(ByteStringBuilder text, byte[] delim, boolean whole, boolean returnDelims) {
        this.text = text;
        this.bytes = text.toByteArray();
        this.delim = delim;
        this.whole = whole;
        this.returnDelims = returnDelims;
    }

    /** Length of the delimiter at i, or 0. */
    private int delimAt(int i) {
        if (delim.length == 0) {
            return 0;
        }
        if (!whole) {
            for (byte d : delim) {
                if (d == bytes[i]) {
                    return 1;
                }
            }
            return 0;
        }
        for (int j = 0; j < delim.length; j++) {
            if (i + j >= bytes.length || bytes[i + j] != delim[j]) {
                return 0;
            }
        }
        return delim.length;
    }

    private void skipDelims() {
        while (!returnDelims && pos < bytes.length) {
            int d = delimAt(pos);
            if (d == 0) {
                return;
            }
            pos += d;
        }
    }

    public boolean hasMoreElements() {
        skipDelims();
        return pos < bytes.length;
    }

    public Object nextElement() {
        return nextToken();
    }

    public ByteStringBuilder nextToken() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        int start = pos;
        int d = delimAt(pos);
        if (d > 0) {
            pos += d;
            return text.substring(start, pos);
        }
        while (pos < bytes.length && delimAt(pos) == 0) {
            pos++;
        }
        return text.substring(start, pos);
    }
}
