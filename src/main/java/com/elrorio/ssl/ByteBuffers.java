package com.elrorio.ssl;

import java.nio.ByteBuffer;

/**
 * Allocates the buffers of the TLS streams.
 */
public class ByteBuffers {
    public static final ByteBuffers DEFAULT = new ByteBuffers();

    public ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size);
    }
}
