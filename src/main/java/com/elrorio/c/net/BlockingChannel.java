/*
 * Adapts a Session into a channel of typed messages, reading and writing them in the caller's
 * thread through a Serializer. Address, attribute and lifecycle calls are passed straight to the
 * current session. The byte streams the serializer uses are built over that session by
 * initStreams. Both the constructor and setSession call it, so send and receive always go through
 * the session currently held.
 */
package com.elrorio.c.net;

import com.elrorio.files.serialization.Serializer;
import com.elrorio.files.Checks;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

public class BlockingChannel<M> implements Channel<M> {

	/**
	 * Not final because setSession can replace it, and the two streams below must then be rebuilt
	 * to match.
	 */
	protected Session session;
	protected final Serializer<M> serializer;

	protected OutputStream output;
	protected InputStream input;

	public BlockingChannel(Session session, Serializer<M> serializer) {
		Checks.checkNotNull(session);
		this.session = session;
		Checks.checkNotNull(serializer);
		this.serializer = serializer;

		// Must run after session is assigned, since both streams are built over this.session.
		this.initStreams();
	}

	@Override
	public long getCreationTime() {
		return this.session.getCreationTime();
	}

	@Override
	public HostPort getLocalAddress() {
		return this.session.getLocalAddress();
	}

	@Override
	public HostPort getRemoteAddress() {
		return this.session.getRemoteAddress();
	}

	@Override
	public <T> T getAttribute(Object name) {
		return this.session.getAttribute(name);
	}

	@Override
	public <T> void setAttribute(Object name, T value) {
		this.session.setAttribute(name, value);
	}

	@Override
	public <T> T removeAttribute(Object name) {
		return this.session.removeAttribute(name);
	}

	@Override
	public Iterator attributeNames() {
		return this.session.attributeNames();
	}

	@Override
	public boolean isClosed() {
		return this.session.isClosed();
	}

	@Override
	public void close() {
		this.session.close();
	}

	@Override
	public M receive() throws ChannelException {
		try {
			// Any exception from the serializer, checked or runtime, comes back as a
			// ChannelException labelled with the session's description.
			return this.serializer.read(this.input);
		} catch (Exception e) {
			throw new ChannelException(toString(), e);
		}
	}

	@Override
	public void send(M m) throws ChannelException {
		try {
			this.serializer.write(m, this.output);
			// Each send flushes the stream, so a message is not left waiting for a later call; any
			// failure is reported as a WriteException.
			this.output.flush();
		} catch (Exception e) {
			throw new WriteException(e);
		}
	}

	public Session getSession() {
		return this.session;
	}

	public void setSession(Session sess) {
		Checks.checkNotNull(sess);
		this.session = sess;
		// Without this, later send and receive calls would keep using the streams of the old
		// session.
		this.initStreams();
	}

	@Override
	public String toString() {
		return session.toString();
	}

	protected void initStreams() {
		this.input = new SessionInputStream(this.session);
		this.output = new SessionOutputStream(this.session);
	}
}
