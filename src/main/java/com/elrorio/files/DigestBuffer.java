package com.elrorio.files;

import java.io.ByteArrayOutputStream;

/**
 * Collects digest output until a key is long enough.
 */
public class DigestBuffer {

    private final ByteArrayOutputStream buffer;

    public DigestBuffer(int capacity) {
        buffer = new ByteArrayOutputStream(capacity);
    }

    public void append(byte[] bytes) {
        buffer.write(bytes, 0, bytes.length);
    }

    /** All bytes so far, to be hashed again. */
    public byte[] drain() {
        return buffer.toByteArray();
    }

    public int size() {
        return buffer.size();
    }

    public byte[] array() {
        return buffer.toByteArray();
    }
}
