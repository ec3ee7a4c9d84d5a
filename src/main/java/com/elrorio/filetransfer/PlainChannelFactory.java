/*
 * Wraps each session passed to create in a new BlockingChannel that reads and writes packets
 * through Packet.CODEC, with no TLS layer around it.
 */
package com.elrorio.filetransfer;

import com.elrorio.c.net.BlockingChannel;
import com.elrorio.c.net.Session;
import com.elrorio.inet.transfer.core.ChannelFactory;
import com.elrorio.inet.transfer.core.codec.Packet;

/**
 * Makes plain packet channels, for sites without TLS.
 */
class PlainChannelFactory implements ChannelFactory<BlockingChannel<Packet>> {

    public BlockingChannel<Packet> create(Session session) {
        return new BlockingChannel<Packet>(session, Packet.CODEC);
    }
}
