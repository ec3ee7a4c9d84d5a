/*
 * Grows a byte array by appending raw bytes, other builders, encoded strings or single chars, and
 * searches and slices it by byte sequence. data can be longer than the content: length counts the
 * bytes in use, and every read method looks only at those. Slices and toByteArray return copies,
 * so callers cannot change the buffer.
 */
package com.elrorio.files;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A growable byte buffer with string-like operations, for protocol text of mixed charsets.
 */
public class ByteStringBuilder {

    private byte[] data;
    private int length;

    public ByteStringBuilder() {
        data = new byte[64];
    }

    /**
     * Copies the input, so later changes to the caller's array do not show here; an empty input
     * leaves a zero-length buffer, which append can still grow.
     */
    public ByteStringBuilder(byte[] bytes) {
        data = bytes.clone();
        length = bytes.length;
    }

    public ByteStringBuilder append(byte[] bytes) {
        return append(bytes, 0, bytes.length);
    }

    private ByteStringBuilder append(byte[] bytes, int off, int len) {
        // Takes double the size or exactly what is needed, whichever is larger. With 60 of 64
        // bytes used, appending 10 grows the buffer to 128. Math.max also covers a zero-length
        // buffer, where doubling gives 0.
        if (length + len > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, length + len));
        }
        // Appending a builder to itself works, because bytes still points at the old array after
        // growth and so the copy reads the original content.
        System.arraycopy(bytes, off, data, length, len);
        length += len;
        return this;
    }

    public ByteStringBuilder append(ByteStringBuilder other) {
        return append(other.data, 0, other.length);
    }

    public ByteStringBuilder append(String s, String charset) throws UnsupportedEncodingException {
        return append(s.getBytes(charset));
    }

    public ByteStringBuilder append(char c) {
        // Only the low 8 bits of c are kept, so chars above 255 lose their high byte.
        return append(new byte[]{(byte) c});
    }

    public int indexOf(byte b) {
        return indexOf(new byte[]{b}, 0);
    }

    public int indexOf(byte[] bytes) {
        return indexOf(bytes, 0);
    }

    public int indexOf(String s, String charset) throws UnsupportedEncodingException {
        return indexOf(s.getBytes(charset), 0);
    }

    /** The first place at or after from where bytes start, or -1. */
    private int indexOf(byte[] bytes, int from) {
        outer:
        for (int i = from; i <= length - bytes.length; i++) {
            for (int j = 0; j < bytes.length; j++) {
                if (data[i + j] != bytes[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public ByteStringBuilder substring(int start) {
        return substring(start, length);
    }

    public ByteStringBuilder substring(int start, int end) {
        return new ByteStringBuilder(Arrays.copyOfRange(data, start, end));
    }

    public boolean startsWith(String s, String charset) throws UnsupportedEncodingException {
        byte[] prefix = s.getBytes(charset);
        // The length check returns false early when the prefix is longer than the content.
        return prefix.length <= length && indexOf(prefix, 0) == 0;
    }

    public int length() {
        return length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, length);
    }

    @Override
    public String toString() {
        // Decodes with the platform default charset; toString(charset) lets the caller pick one.
        return new String(data, 0, length);
    }

    public String toString(String charset) throws UnsupportedEncodingException {
        return new String(data, 0, length, charset);
    }
}
