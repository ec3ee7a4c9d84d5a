package com.elrorio.c.net;

import java.util.Iterator;

/**
 * A channel of messages read and written one at a time.
 */
public interface Channel<M> {

	long getCreationTime();

	HostPort getLocalAddress();

	HostPort getRemoteAddress();

	<T> T getAttribute(Object name);

	<T> void setAttribute(Object name, T value);

	<T> T removeAttribute(Object name);

	Iterator attributeNames();

	boolean isClosed();

	void close();

	M receive() throws ChannelException;

	void send(M m) throws ChannelException;
}
