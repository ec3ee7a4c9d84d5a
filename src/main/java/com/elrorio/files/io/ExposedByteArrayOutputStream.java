package com.elrorio.files.io;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream whose buffer can be read without a copy.
 */
public class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

    public synchronized byte[] getBuffer() {
        return buf;
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized void clear() {
        reset();
    }
}
