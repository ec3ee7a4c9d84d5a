/*
 * Forwards each completed SSL handshake to the owning FTPS transfer as an SslHandshakeEvent that
 * carries the original JSSE event.
 */
package com.elrorio.filetransfer;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

public class FtpsHandshakeListener implements HandshakeCompletedListener {
    final FtpsTransfer transfer;

    protected FtpsHandshakeListener(FtpsTransfer transfer) {
        this.transfer = transfer;
    }

    public void handshakeCompleted(HandshakeCompletedEvent event) {
        this.transfer.fireEvent(new SslHandshakeEvent(this.transfer, event));
    }
}
