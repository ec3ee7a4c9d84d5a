/*
 * Mutable host and port pair that can be turned into InetAddress or InetSocketAddress values.
 * Equality compares the host text and the port, so a host name and its numeric address count as
 * different.
 */
package com.elrorio.c.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class HostPort {

	private String host;
	private int port;

	public HostPort(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public HostPort(InetAddress addr, int port) {
		// Keeps the numeric text form of the address, unlike the socket-address constructor below.
		this(addr != null ? addr.getHostAddress() : "", port);
	}

	public HostPort(InetSocketAddress addr) {
		// getHostName may do a reverse lookup and store a name rather than a numeric address.
		this(addr.getHostName(), addr.getPort());
	}

	public HostPort() {}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public InetAddress toInetAddress() throws UnknownHostException {
		return InetAddress.getByName(this.host);
	}

	public InetSocketAddress toSocketAddress() {
		// The InetSocketAddress constructor tries to resolve the host; if that fails, the result
		// is marked unresolved rather than throwing.
		return new InetSocketAddress(this.host, this.port);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		HostPort hostPort = (HostPort) o;

		// The port is compared first, so the string comparison runs only when the ports match.
		return (port == hostPort.port) ? host.equals(hostPort.host) : false;
	}

	@Override
	public int hashCode() {
		int result = host.hashCode();
		result = 31 * result + port;
		return result;
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
