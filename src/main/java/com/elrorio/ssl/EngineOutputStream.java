/*
 * Adapts an SslEngineChannel to an OutputStream. Each write copies the caller's bytes into one
 * reused buffer, sized from the channel, in chunks no larger than that buffer, and hands each
 * chunk to the channel's static writeBuffer. Writes fail with an IOException once the channel
 * reports itself closed, and close shuts only the channel's output side.
 */
package com.elrorio.ssl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class EngineOutputStream extends OutputStream {
    final SslEngineChannel engine;
    /**
     * Message used for every IOException raised because the channel is closed.
     */
    private static final String errorMessage;
    private final byte[] singleByte;
    private final ByteBuffer buffer;

    static {
        // Decodes the obfuscated error message.
        char[] chars = "".toCharArray();
        int[] key = {32, 23, 119, 111, 101};
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= key[i % 5];
        errorMessage = new String(chars).intern();
    }

    EngineOutputStream(SslEngineChannel engine) {
        this.engine = engine;
        buffer = ByteBuffers.DEFAULT.allocate(SslEngineChannel.bufferSize(engine));
        singleByte = new byte[1];
    }

    @Override
    public void write(int b) throws IOException {
        singleByte[0] = (byte) b;
        // OutputStream.write(byte[]) forwards to the three-argument write with offset 0 and length
        // 1.
        write(singleByte);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        checkOpen();
        // One pass per chunk, with len and off advanced by the chunk size before the flush. For
        // example, a 16-byte buffer and len 40 sends chunks of 16, 16 and 8. After each pass
        // checkStatus fails only if the channel closed while bytes remain.
        for (; len > 0; checkStatus(len)) {
            fillBuffer(b, off, len);
            len -= buffer.remaining();
            off += buffer.remaining();
            flushBuffer();
        }
    }

    private void flushBuffer() throws IOException {
        SslEngineChannel.writeBuffer(engine, buffer);
    }

    @Override
    public void close() throws IOException {
        SslEngineChannel.closeOutput(engine);
    }

    private void checkOpen() throws IOException {
        if (engine.isClosed())
            throw new IOException(errorMessage);
    }

    private void fillBuffer(byte[] bytes, int off, int len) {
        // clear then flip leaves position 0 and limit at the copied count, so remaining() equals
        // this chunk's length when write reads it.
        buffer.clear();
        int writeCount = Math.min(len, buffer.capacity());
        buffer.put(bytes, off, writeCount);
        buffer.flip();
    }

    // Fails when the engine got closed while data is still left to write.
    private void checkStatus(int len) throws IOException {
        boolean engineClosed = engine.isClosed();
        if (engineClosed && len > 0)
            throw new IOException(errorMessage);
    }
}
