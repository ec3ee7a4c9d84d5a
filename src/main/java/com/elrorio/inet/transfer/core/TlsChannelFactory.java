/*
 * Builds one TLS packet channel per session. It creates an SSLEngine for the session's remote host
 * and port and limits it to the configured cipher suites and protocols when these are set. It then
 * passes the engine to the callback and joins it with the session in an SslConnection whose frames
 * Packet.CODEC encodes.
 */
package com.elrorio.inet.transfer.core;

import com.elrorio.c.net.BlockingChannel;
import com.elrorio.c.net.Session;
import com.elrorio.inet.transfer.core.codec.Packet;
import com.elrorio.ssl.CipherSuites;
import com.elrorio.ssl.SslConnection;

import java.util.function.Consumer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * Makes packet channels that run TLS over the session; the callback sets up each engine (as the client).
 */
public class TlsChannelFactory implements ChannelFactory<BlockingChannel<Packet>> {
    private final SSLContext context;
    private final CipherSuites cipherSuites;
    private final String[] protocols;
    private final Consumer<SSLEngine> engineCallback;

    public TlsChannelFactory(SSLContext context, CipherSuites cipherSuites, String[] protocols, Consumer<SSLEngine> engineCallback) {
        this.context = context;
        this.cipherSuites = cipherSuites;
        this.protocols = protocols;
        this.engineCallback = engineCallback;
    }

    public BlockingChannel<Packet> create(Session session) {
        // Giving the peer's host and port lets JSSE reuse sessions per peer and check the host
        // name when endpoint identification is on.
        SSLEngine engine = context.createSSLEngine(session.getRemoteAddress().getHost(), session.getRemoteAddress().getPort());
        if (cipherSuites != null) {
            cipherSuites.apply(engine);
        }
        if (protocols != null) {
            engine.setEnabledProtocols(protocols);
        }
        // The callback runs after the suites and protocols are set, so its own settings win; a
        // null callback throws NullPointerException here.
        engineCallback.accept(engine);
        return new BlockingChannel<Packet>(new SslConnection(session, engine), Packet.CODEC);
    }
}
