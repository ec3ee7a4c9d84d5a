/*
 * Channel failure typed as an IOException, so stream adapters over a session can pass it on
 * unchanged.
 */
package com.elrorio.c.net;

import java.io.IOException;

public class ChannelException extends IOException {

	public ChannelException(Throwable cause) {
		super(cause);
	}

	public ChannelException(String message, Throwable cause) {
		super(message, cause);
	}
}
