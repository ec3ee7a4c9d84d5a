/*
 * Byte-level contract under the channels: single or bulk reads and writes, an explicit flush,
 * attributes stored by key, the two addresses, creation time and close. SessionInputStream and
 * SessionOutputStream adapt it to the java.io stream types.
 */
package com.elrorio.c.net;

import java.util.Iterator;

/**
 * A byte session under a channel: a socket, or TLS over another session.
 */
public interface Session {

	long getCreationTime();

	HostPort getLocalAddress();

	HostPort getRemoteAddress();

	<T> T getAttribute(Object name);

	<T> void setAttribute(Object name, T value);

	<T> T removeAttribute(Object name);

	Iterator attributeNames();

	boolean isClosed();

	void close();

	int readByte() throws ChannelException;

	int readBytes(byte[] buffer, int off, int len) throws ChannelException;

	void writeByte(byte b) throws ChannelException;

	void writeBytes(byte[] buffer, int off, int len) throws ChannelException;

	void flush() throws ChannelException;
}
