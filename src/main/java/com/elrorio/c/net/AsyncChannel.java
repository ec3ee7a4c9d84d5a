package com.elrorio.c.net;

import java.util.Iterator;

/**
 * A channel of messages that hands what it receives to a {@link ChannelListener}.
 */
public interface AsyncChannel<M> {

	long getCreationTime();

	HostPort getLocalAddress();

	HostPort getRemoteAddress();

	<T> T getAttribute(Object name);

	<T> void setAttribute(Object name, T value);

	<T> T removeAttribute(Object name);

	Iterator attributeNames();

	boolean isClosed();

	void close();

	void send(M m) throws ChannelException;

	void start(ChannelListener<M> listener) throws ChannelException;

	void stop();

	Session getSession();

	void setSession(Session session);
}
