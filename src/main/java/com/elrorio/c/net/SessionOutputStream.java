/*
 * Adapts a Session to OutputStream: writes and flush go straight to the session. close is
 * inherited from OutputStream, so it neither flushes nor closes the session.
 */
package com.elrorio.c.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bytes to a {@link Session}.
 */
public class SessionOutputStream extends OutputStream {

	private final Session session;

	public SessionOutputStream(Session session) {
		this.session = session;
	}

	@Override
	public void write(int b) throws IOException {
		// The cast keeps only the low 8 bits of b, as the OutputStream contract expects; for
		// example, 0x1FF is written as 0xFF.
		this.session.writeByte((byte) b);
	}

	@Override
	public void write(byte[] buffer, int off, int len) throws IOException {
		this.session.writeBytes(buffer, off, len);
	}

	@Override
	public void flush() throws IOException {
		this.session.flush();
	}
}
