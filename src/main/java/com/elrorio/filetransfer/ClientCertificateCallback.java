package com.elrorio.filetransfer;

import java.util.function.Consumer;

import javax.net.ssl.SSLEngine;

/**
 * Sets up each TLS engine of a {@link FileTransferClient}'s connections for the client side of the handshake, in
 * which the certificate of the client's key store (in its SSL context) is offered when the server asks for one.
 */
class ClientCertificateCallback implements Consumer<SSLEngine> {

    ClientCertificateCallback(FileTransferClient client, AccessMarker marker) {
    }

    public void accept(SSLEngine engine) {
        engine.setUseClientMode(true);
    }
}
