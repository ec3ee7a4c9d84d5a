/*
 * Holds the endpoints and timeout used to open a connection. The local address is optional, and
 * the two-argument constructor leaves it null. The remote address is checked for null when set.
 * The timeout must be zero or more, and zero tells getTimeoutOrDefault to fall back to the
 * caller's value. Equality and hashing look only at the remote address.
 */
package com.elrorio.c.net;

import com.elrorio.files.Checks;

public class ConnectionSettings {

	private HostPort localAddress;
	private HostPort remoteAddress;
	private long timeout;

	public ConnectionSettings(HostPort lcl, HostPort rmt, long timeout) {
		this.setLocalAddress(lcl);
		this.setRemoteAddress(rmt);
		this.setTimeout(timeout);
	}

	public ConnectionSettings(HostPort rmt, long timeout) {
		this(null, rmt, timeout);
	}

	public ConnectionSettings() {}

	public HostPort getLocalAddress() {
		return this.localAddress;
	}

	public void setLocalAddress(HostPort localAddr) {
		this.localAddress = localAddr;
	}

	public HostPort getRemoteAddress() {
		return this.remoteAddress;
	}

	public void setRemoteAddress(HostPort remoteAddr) {
		Checks.checkNotNull(remoteAddr);
		this.remoteAddress = remoteAddr;
	}

	public long getTimeout() {
		return this.timeout;
	}

	public void setTimeout(long millis) {
		Checks.checkAtLeast(millis, 0L, S[3]);
		this.timeout = millis;
	}

	/**
	 * Example: with timeout 0 and defTimeout 5000 the result is 5000, and with timeout 2000 it is
	 * 2000; defTimeout itself must be above zero.
	 */
	public long getTimeoutOrDefault(long defTimeout) {
		Checks.checkGreaterThan(defTimeout, 0L, S[4]);
		return this.timeout > 0L ? this.timeout : defTimeout;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || this.getClass() != o.getClass()) {
			return false;
		}
		// Settings that differ only in local address or timeout count as equal, so as map keys
		// they share one entry per remote address.
		ConnectionSettings settings = ((ConnectionSettings) o);
		return this.remoteAddress.equals(settings.remoteAddress);
	}

	@Override
	public int hashCode() {
		return this.remoteAddress.hashCode();
	}

	@Override
	public String toString() {
		return S[0] + this.localAddress + S[2] + this.remoteAddress + S[1] +
				this.timeout + "";
	}


	// string literals
	private static final String[] S;
	static {
		S = new String[] { "", "", "", "", "" };
	}
}
