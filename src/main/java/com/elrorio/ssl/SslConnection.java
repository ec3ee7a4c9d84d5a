/*
 * Wraps an existing Session so that reads and writes go through an SslEngineChannel built over
 * stream views of that session. Addresses, creation time, attributes, closed state and toString
 * pass straight to the wrapped session. Each stream operation rethrows any exception as
 * ChannelException. Closing ends the channel streams first and then the wrapped session.
 */
package com.elrorio.ssl;

import com.elrorio.files.Checks;
import com.elrorio.files.SocketUtil;
import com.elrorio.c.net.ChannelException;
import com.elrorio.c.net.HostPort;
import com.elrorio.c.net.Session;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.net.ssl.SSLEngine;

public class SslConnection implements Session {
    private final Session delegate;
    private final SslEngineChannel channel;
    private final InputStream input;
    private final OutputStream output;

    public SslConnection(Session delegate, SSLEngine engine) {
        // The wrapped session is required; the channel and both streams are fixed here and never
        // replaced.
        Checks.notNull(delegate);
        this.delegate = delegate;
        // Both stream views wrap the delegate, not this object, so the channel reads from and
        // writes to the wrapped session directly.
        this.channel = new SslEngineChannel(engine, new com.elrorio.c.net.SessionInputStream(this.delegate), new com.elrorio.c.net.SessionOutputStream(this.delegate));
        this.input = this.channel.getInputStream();
        this.output = this.channel.getOutputStream();
    }

    @Override
    public long getCreationTime() {
        return delegate.getCreationTime();
    }

    @Override
    public HostPort getLocalAddress() {
        return delegate.getLocalAddress();
    }

    @Override
    public HostPort getRemoteAddress() {
        return delegate.getRemoteAddress();
    }

    @Override
    public <T> T getAttribute(Object key) {
        return delegate.getAttribute(key);
    }

    @Override
    public <T> void setAttribute(Object key, T value) {
        delegate.setAttribute(key, value);
    }

    @Override
    public <T> T removeAttribute(Object key) {
        return delegate.removeAttribute(key);
    }

    @Override
    public Iterator attributeNames() {
        return delegate.attributeNames();
    }

    @Override
    public boolean isClosed() {
        return delegate.isClosed();
    }

    @Override
    public void close() {
        // Streams are closed before the delegate, so anything the output side does on close still
        // has an open session beneath it.
        closeStreams();
        delegate.close();
    }

    @Override
    public int readByte() throws ChannelException {
        try {
            return input.read();
        } catch (Exception e) {
            throw new ChannelException(e);
        }
    }

    @Override
    public int readBytes(byte[] data, int off, int len) throws ChannelException {
        try {
            return input.read(data, off, len);
        } catch (Exception e) {
            throw new ChannelException(e);
        }
    }

    @Override
    public void writeByte(byte data) throws ChannelException {
        try {
            output.write(data);
        } catch (Exception e) {
            throw new ChannelException(e);
        }
    }

    @Override
    public void writeBytes(byte[] data, int off, int len) throws ChannelException {
        try {
            output.write(data, off, len);
        } catch (Exception e) {
            throw new ChannelException(e);
        }
    }

    @Override
    public void flush() throws ChannelException {
        try {
            output.flush();
        } catch (Exception e) {
            throw new ChannelException(e);
        }
    }

    /**
     * Public so callers can end the channel streams while leaving the delegate open, as close does
     * before closing the delegate.
     */
    public void closeStreams() {
        SocketUtil.closeQuietly(input);
        SocketUtil.closeQuietly(output);
    }

    public Session getDelegate() {
        return delegate;
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
