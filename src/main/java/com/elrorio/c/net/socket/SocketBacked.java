package com.elrorio.c.net.socket;

import java.net.Socket;

/**
 * A session that runs on a socket.
 */
public interface SocketBacked {

	Socket getSocket();
}
