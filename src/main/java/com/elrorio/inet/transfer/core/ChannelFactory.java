package com.elrorio.inet.transfer.core;

import com.elrorio.c.net.Session;

import java.io.IOException;

/**
 * Makes the channel that the engine talks through over a connected session.
 */
public interface ChannelFactory<C> {

    C create(Session session) throws IOException;
}
