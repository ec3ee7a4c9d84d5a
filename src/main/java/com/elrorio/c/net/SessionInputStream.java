/*
 * Adapts a Session to InputStream by forwarding each read to it. ChannelException is an
 * IOException, so session failures reach the caller unchanged. close is inherited from InputStream
 * and does nothing, so closing this stream leaves the session open.
 */
package com.elrorio.c.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bytes of a {@link Session}.
 */
public class SessionInputStream extends InputStream {

	private final Session session;

	public SessionInputStream(Session session) {
		this.session = session;
	}

	@Override
	public int read() throws IOException {
		return this.session.readByte();
	}

	@Override
	public int read(byte[] buffer, int off, int len) throws IOException {
		return this.session.readBytes(buffer, off, len);
	}
}
