/*
 * Channel failure raised when a write fails, holding that failure as its cause.
 */
package com.elrorio.c.net;

public class WriteException extends ChannelException {

	public WriteException(Throwable cause) {
		super(cause);
	}
}
