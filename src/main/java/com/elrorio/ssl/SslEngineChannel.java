/*
 * Runs an SSLEngine over two raw streams and shares three buffers among the threads that use it.
 * The first read or write runs the handshake once under the object's monitor. After that, writers
 * wrap under writeLock, and readers unwrap under readLock and answer under writeLock. netIn holds
 * received ciphertext that has not been unwrapped yet, appIn holds decrypted bytes that no reader
 * has taken yet, and netOut is the scratch output of each wrap.
 */
package com.elrorio.ssl;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;

/**
 * Runs an {@link SSLEngine} over a pair of byte streams: what is written to {@link #getOutputStream()} leaves
 * wrapped, what arrives is unwrapped for {@link #getInputStream()}. The handshake runs on the first read or write.
 */
class SslEngineChannel {
    /**
     * Has no remaining bytes, so wrapping it produces only handshake or close records.
     */
    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    private final SSLEngine engine;
    private final InputStream in;
    private final OutputStream out;
    /**
     * Kept in write mode between calls: its position marks the end of the ciphertext that is
     * buffered but not yet unwrapped.
     */
    private final ByteBuffer netIn;
    /**
     * Cleared before each wrap and touched only while writeLock is held.
     */
    private final ByteBuffer netOut;
    /**
     * Kept in write mode: position 0 means no decrypted bytes are waiting.
     */
    private final ByteBuffer appIn;
    private final InputStream input;
    private final OutputStream output;
    private final Object readLock = new Object();
    private final Object writeLock = new Object();
    private volatile boolean handshaken;
    private volatile boolean closed;

    SslEngineChannel(SSLEngine engine, InputStream in, OutputStream out) {
        this.engine = engine;
        this.in = in;
        this.out = out;
        netIn = ByteBuffers.DEFAULT.allocate(engine.getSession().getPacketBufferSize());
        netOut = ByteBuffers.DEFAULT.allocate(engine.getSession().getPacketBufferSize());
        appIn = ByteBuffers.DEFAULT.allocate(engine.getSession().getApplicationBufferSize());
        input = new EngineInputStream();
        output = new EngineOutputStream(this);
    }

    InputStream getInputStream() {
        return input;
    }

    OutputStream getOutputStream() {
        return output;
    }

    /**
     * True once closeOutput has run or the engine has produced its close_notify, which stops the
     * write loop.
     */
    boolean isClosed() {
        return closed || engine.isOutboundDone();
    }

    static int bufferSize(SslEngineChannel channel) {
        return channel.engine.getSession().getApplicationBufferSize();
    }

    /**
     * Loops because one wrap takes at most one record's worth of plaintext; when the channel
     * closes midway, the rest is not sent.
     */
    static void writeBuffer(SslEngineChannel channel, ByteBuffer buffer) throws IOException {
        channel.handshake();
        synchronized (channel.writeLock) {
            while (buffer.hasRemaining() && !channel.isClosed()) {
                channel.wrap(buffer);
            }
        }
    }

    /**
     * closed is set under writeLock before closeOutbound, so a writer that takes the lock next
     * sees it and stops; the wraps repeat until the close record is complete.
     */
    static void closeOutput(SslEngineChannel channel) throws IOException {
        synchronized (channel.writeLock) {
            if (channel.closed) {
                return;
            }
            channel.closed = true;
            channel.engine.closeOutbound();
            while (!channel.engine.isOutboundDone()) {
                channel.wrap(EMPTY);
            }
        }
    }

    /**
     * The monitor makes a first reader and a first writer that arrive together share one
     * handshake; the second waits, then sees handshaken.
     */
    private synchronized void handshake() throws IOException {
        if (handshaken) {
            return;
        }
        engine.beginHandshake();
        HandshakeStatus status = engine.getHandshakeStatus();
        // The engine's own status is never FINISHED, so the loop stops on a result's FINISHED or
        // on NOT_HANDSHAKING.
        while (status != HandshakeStatus.FINISHED && status != HandshakeStatus.NOT_HANDSHAKING) {
            if (status == HandshakeStatus.NEED_WRAP) {
                // writeLock guards netOut and keeps handshake records from mixing with a wrap on
                // another thread.
                synchronized (writeLock) {
                    status = wrap(EMPTY).getHandshakeStatus();
                }
            } else if (status == HandshakeStatus.NEED_TASK) {
                status = runTasks();
            } else {
                status = unwrap().getHandshakeStatus();
            }
        }
        handshaken = true;
    }

    /**
     * Writes and flushes each record at once, copying netOut's array from index 0 up to its
     * position.
     */
    private SSLEngineResult wrap(ByteBuffer source) throws IOException {
        netOut.clear();
        SSLEngineResult result = engine.wrap(source, netOut);
        out.write(netOut.array(), 0, netOut.position());
        out.flush();
        // The result still reports NEED_TASK after this, so a caller that loops on it finds no
        // tasks left and reads the engine's new status.
        if (result.getHandshakeStatus() == HandshakeStatus.NEED_TASK) {
            runTasks();
        }
        return result;
    }

    // Unwraps one record into appIn, reading from the stream as long as a record is incomplete.
    private SSLEngineResult unwrap() throws IOException {
        while (true) {
            // flip lets unwrap read the buffered bytes; compact moves a partial record to the
            // front and returns to write mode.
            netIn.flip();
            SSLEngineResult result = engine.unwrap(netIn, appIn);
            netIn.compact();
            if (result.getHandshakeStatus() == HandshakeStatus.NEED_TASK) {
                runTasks();
            }
            // BUFFER_UNDERFLOW means netIn holds less than a whole record; every other status,
            // even OK with no output, goes back to the caller.
            if (result.getStatus() != Status.BUFFER_UNDERFLOW) {
                return result;
            }
            // Reads straight into the backing array after the buffered bytes, then moves the
            // position forward by hand.
            int n = in.read(netIn.array(), netIn.position(), netIn.remaining());
            if (n < 0) {
                throw new EOFException();
            }
            netIn.position(netIn.position() + n);
        }
    }

    private HandshakeStatus runTasks() {
        // Runs each delegated task on the calling thread until none remain.
        for (Runnable task = engine.getDelegatedTask(); task != null; task = engine.getDelegatedTask()) {
            task.run();
        }
        return engine.getHandshakeStatus();
    }

    /**
     * Blocks until appIn has decrypted bytes, then hands out as many as the caller asked for.
     */
    private class EngineInputStream extends InputStream {
        private final byte[] singleByte = new byte[1];

        @Override
        public int read() throws IOException {
            // Turns the byte into 0 to 255, or gives -1 at end of stream.
            return read(singleByte, 0, 1) < 0 ? -1 : singleByte[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            handshake();
            synchronized (readLock) {
                // Loops because an unwrap can yield no application data, for example after a
                // handshake or close record.
                while (appIn.position() == 0) {
                    // The peer's close_notify has been unwrapped, so end of stream is reported.
                    if (engine.isInboundDone()) {
                        return -1;
                    }
                    SSLEngineResult result;
                    try {
                        result = unwrap();
                    } catch (EOFException e) {
                        return -1;
                    }
                    // When the engine needs to answer, for example a close or a renegotiation, one
                    // wrap sends the reply.
                    if (result.getHandshakeStatus() == HandshakeStatus.NEED_WRAP) {
                        synchronized (writeLock) {
                            wrap(EMPTY);
                        }
                    }
                }
                // Example: with 100 bytes waiting and len 40, 40 are copied and compact moves the
                // other 60 to the front.
                appIn.flip();
                int count = Math.min(len, appIn.remaining());
                appIn.get(b, off, count);
                appIn.compact();
                return count;
            }
        }
    }
}
