/*
 * Adapts a Session into a message channel whose receiving runs as an executor task. start stores
 * the listener, clears the stopped flag and submits this Runnable. run then reads messages one
 * after another and hands each to listener.onMessage until stop sets the flag. A read timeout goes
 * to onReadTimeout and the loop carries on. Any other throwable ends the loop and goes to onError
 * unless the session is already closed. Sending happens in the caller's thread, as in the blocking
 * channel.
 */
package com.elrorio.c.net;

import com.elrorio.files.serialization.Serializer;
import com.elrorio.files.Checks;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

public class ThreadedChannel<M> implements AsyncChannel<M>, Runnable {

	protected Session session;
	protected final Serializer<M> serializer;
	protected final ExecutorService executor;

	protected OutputStream output;
	protected InputStream input;
	/**
	 * Volatile so a stop() called from another thread is seen by the loop in run. The flag is
	 * checked only between reads, so a read already in progress finishes or times out first.
	 */
	protected volatile boolean stopped;

	protected ChannelListener<M> listener;

	public ThreadedChannel(Session session, Serializer<M> serializer, ExecutorService exec) {
		Checks.checkNotNull(session);
		this.session = session;
		Checks.checkNotNull(serializer);
		this.serializer = serializer;
		Checks.checkNotNull(exec);
		this.executor = exec;

		this.initStreams();
	}

	public long getCreationTime() {
		return session.getCreationTime();
	}

	public HostPort getLocalAddress() {
		return session.getLocalAddress();
	}

	public HostPort getRemoteAddress() {
		return session.getRemoteAddress();
	}

	public <T> T getAttribute(Object name) {
		return session.getAttribute(name);
	}

	@Override
	public <T> void setAttribute(Object name, T value) {
		session.setAttribute(name, value);
	}

	@Override
	public <T> T removeAttribute(Object name) {
		return session.removeAttribute(name);
	}

	@Override
	public Iterator attributeNames() {
		return session.attributeNames();
	}

	public boolean isClosed() {
		return session.isClosed();
	}

	public void close() {
		this.session.close();
		// the listener is only present once the channel was started
		if (this.listener == null) {
			return;
		}
		// Called on every close while a listener is set, even if the session was closed before.
		this.listener.onClosed(this);
	}

	@Override
	public void start(ChannelListener<M> lst) throws ChannelException {
		Checks.checkNotNull(lst);
		this.listener = lst;
		this.stopped = false;
		// The Future is discarded, since run handles its own failures through handleError.
		this.executor.submit(this);
	}

	@Override
	public void stop() {
		this.stopped = true;
	}

	@Override
	public void send(M m) throws ChannelException {
		try {
			this.serializer.write(m, this.output);
			this.output.flush();
		} catch (Exception e) {
			throw new WriteException(e);
		}
	}

	@Override
	public void run() {
		try {
			while (!this.stopped) {
				this.receiveOne();
			}
		} catch (Throwable t) {
			// Catches every Throwable, errors included. The task then ends, and receiving stays
			// stopped until start is called again.
			this.handleError(t);
		}
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public void setSession(Session sess) {
		Checks.checkNotNull(sess);
		this.session = sess;
		this.initStreams();
	}

	@Override
	public String toString() {
		return session.toString();
	}

	protected void receiveOne() throws Exception {
		try {
			M m = this.serializer.read(input);
			this.listener.onMessage(this, m);
		} catch (InterruptedIOException | ReadTimeoutException ex) {
			this.listener.onReadTimeout(this);
		}
	}

	protected void handleError(Throwable t) {
		// A read that fails because the session was closed is not reported as an error, since
		// close() has already sent onClosed.
		if (!this.isClosed()) {
			this.listener.onError(this, t);
		}
	}

	protected void initStreams() {
		this.input = new SessionInputStream(this.session);
		this.output = new SessionOutputStream(this.session);
	}
}
