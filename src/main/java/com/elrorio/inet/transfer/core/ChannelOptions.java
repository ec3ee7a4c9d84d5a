package com.elrorio.inet.transfer.core;

import java.net.Socket;
import java.net.SocketException;

/**
 * Socket options of the engine's connections; a null option keeps the system's default.
 */
public class ChannelOptions {
    public final Boolean keepAlive;
    public final Boolean tcpNoDelay;

    public ChannelOptions(Boolean keepAlive, Boolean tcpNoDelay) {
        this.keepAlive = keepAlive;
        this.tcpNoDelay = tcpNoDelay;
    }

    public void apply(Socket socket) throws SocketException {
        if (keepAlive != null) {
            socket.setKeepAlive(keepAlive);
        }
        if (tcpNoDelay != null) {
            socket.setTcpNoDelay(tcpNoDelay);
        }
    }
}
