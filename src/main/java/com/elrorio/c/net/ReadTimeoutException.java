/*
 * Channel failure for a read that timed out, keeping the InterruptedIOException as its cause.
 */
package com.elrorio.c.net;

import java.io.InterruptedIOException;

public class ReadTimeoutException extends ChannelException {

	public ReadTimeoutException(InterruptedIOException cause) {
		super(cause);
	}
}
