package com.elrorio.c.net;

/**
 * Receives the messages and the state changes of an {@link AsyncChannel}.
 */
public interface ChannelListener<M> {

	void onMessage(AsyncChannel<M> channel, M message);

	void onReadTimeout(AsyncChannel<M> channel);

	void onError(AsyncChannel<M> channel, Throwable t);

	void onClosed(AsyncChannel<M> channel);
}
