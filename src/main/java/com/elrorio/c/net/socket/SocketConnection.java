/*
 * Implements Session directly on a java.net.Socket. Byte reads and writes go to the socket's own
 * streams. Read timeouts become ReadTimeoutException, other read failures become ChannelException,
 * and write or flush failures become WriteException. The addresses and creation time are captured
 * once, when the object is built. setSocket swaps the socket and reopens its streams, but the
 * stored addresses still describe the first socket. Attributes are kept in a plain HashMap.
 */
package com.elrorio.c.net.socket;

import com.elrorio.c.net.ChannelException;
import com.elrorio.c.net.HostPort;
import com.elrorio.c.net.ReadTimeoutException;
import com.elrorio.c.net.Session;
import com.elrorio.c.net.WriteException;
import com.elrorio.files.Checks;
import com.elrorio.files.SocketUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SocketConnection implements Session, SocketBacked {

	private Socket socket;
	private OutputStream output;
	private InputStream input;

	private final HostPort localAddress;
	private final HostPort remoteAddress;
	private final long creationTime;
	/**
	 * HashMap accepts null names and values, so getAttribute returns null both for a missing name
	 * and for one mapped to null.
	 */
	private final Map<Object, Object> attributes;

	public SocketConnection(Socket socket) throws IOException {
		// Runs first so the null check and stream opening happen before the socket is used below.
		// An IOException from opening the streams, such as on a closed socket, stops construction.
		this.setSocket(socket);
		this.localAddress = new HostPort(socket.getLocalAddress(), socket.getLocalPort());
		this.remoteAddress = new HostPort((InetSocketAddress) socket.getRemoteSocketAddress());
		this.creationTime = System.currentTimeMillis();
		this.attributes = new HashMap<Object, Object>();
	}

	public long getCreationTime() {
		return creationTime;
	}

	@Override
	public HostPort getLocalAddress() {
		return this.localAddress;
	}

	@Override
	public HostPort getRemoteAddress() {
		return this.remoteAddress;
	}

	@Override
	public <T> T getAttribute(Object name) {
		// Unchecked cast, so a wrong T shows up as a ClassCastException where the caller assigns
		// the result, not here.
		return (T) this.attributes.get(name);
	}

	@Override
	public <T> void setAttribute(Object name, T value) {
		this.attributes.put(name, value);
	}

	@Override
	public <T> T removeAttribute(Object name) {
		return (T) this.attributes.remove(name);
	}

	@Override
	public Iterator attributeNames() {
		return this.attributes.keySet().iterator();
	}

	@Override
	public boolean isClosed() {
		// Socket.isClosed only becomes true after a local close; a peer disconnecting does not set
		// it.
		return this.socket.isClosed();
	}

	@Override
	public void close() {
		SocketUtil.closeQuietly(this.socket);
	}

	@Override
	public int readByte() throws ChannelException {
		try {
			// Returns -1 at end of stream. InterruptedIOException, which includes the
			// SocketTimeoutException raised when the socket's read timeout runs out, must be
			// caught before the general case so that callers see a timeout rather than a failure.
			return this.input.read();
		} catch (InterruptedIOException ex) {
			throw new ReadTimeoutException(ex);
		} catch (Exception e) {
			throw new ChannelException(e);
		}
	}

	@Override
	public int readBytes(byte[] buffer, int off, int len) throws ChannelException {
		try {
			// Can return fewer than len bytes, or -1 at end of stream, so callers needing a full
			// buffer must loop.
			return this.input.read(buffer, off, len);
		} catch (InterruptedIOException ex) {
			throw new ReadTimeoutException(ex);
		} catch (Exception e) {
			throw new ChannelException(e);
		}
	}

	@Override
	public void writeByte(byte b) throws ChannelException {
		try {
			// The byte widens to an int, but only its low 8 bits are written, so (byte) -1 goes
			// out as 0xFF.
			this.output.write(b);
		} catch (Exception e) {
			throw new WriteException(e);
		}
	}

	@Override
	public void writeBytes(byte[] buffer, int off, int len) throws ChannelException {
		try {
			this.output.write(buffer, off, len);
		} catch (Exception e) {
			throw new WriteException(e);
		}
	}

	@Override
	public void flush() throws ChannelException {
		try {
			this.output.flush();
		} catch (Exception e) {
			throw new WriteException(e);
		}
	}

	public Socket getSocket() {
		return this.socket;
	}

	public void setSocket(Socket socket) throws IOException {
		Checks.checkNotNull(socket);
		this.socket = socket;
		// Reopening the streams sends later reads and writes through the new socket.
		this.openStreams();
	}

	@Override
	public String toString() {
		return String.format(formatString, this.localAddress, this.remoteAddress);
	}

	private void openStreams() throws IOException {
		this.output = this.socket.getOutputStream();
		this.input = this.socket.getInputStream();
	}


	// string literals
	private static final String formatString;
	static { formatString = ""; }
}
