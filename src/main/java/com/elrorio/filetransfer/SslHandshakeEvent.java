package com.elrorio.filetransfer;

import com.elrorio.files.Checks;

import java.security.Principal;
import java.security.cert.Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

/**
 * Event sent to <tt>FileTransferListener</tt> objects when an SSL handshake
 * has been completed.
 */
public class SslHandshakeEvent extends FileTransferEvent {

    private final HandshakeCompletedEvent handshakeEvent;

    /**
     * Create a new SSL handshake event.
     *
     * @param source      The object source
     * @param handshakeEvent The completed handshake event
     */
    public SslHandshakeEvent(Object source, HandshakeCompletedEvent handshakeEvent) {
        super(source);
        Checks.checkNotNull(handshakeEvent);
        this.handshakeEvent = handshakeEvent;
    }

    /**
     * Return the <tt>SSLSession</tt> for this connection.  This <tt>SSLSession</tt>
     * represents the complete SSL state of the connection, just after the
     * completion of the handshake.
     *
     * @return an SSLSession
     */
    public SSLSession getSession() {
        return handshakeEvent.getSession();
    }

    /**
     * Return the cipher suite negotiated for this connection.
     *
     * @return The negotiated cipher suite
     */
    public String getCipherSuite() {
        return handshakeEvent.getCipherSuite();
    }

    /**
     * Return the local certificate chain that was sent during the handshake, if
     * any.
     *
     * @return local certificate chain that was sent during the handshake, if
     *         any. Ordered in the order in which they were sent, with the
     *         client's own certificate first followed by any certificate
     *         authorities. Returns null if no certificates were sent
     */
    public Certificate[] getLocalCertificates() {
        return handshakeEvent.getLocalCertificates();
    }

    /**
     * Return the peer certificates that were sent.
     *
     * @return an ordered array of the peer's certificates. Ordered in the order
     *         in which they were sent, with the peer's own certificate first.
     *         Returns null if the peer's identity has not been verified.
     */
    public Certificate[] getPeerCertificates() {
        try {
            return handshakeEvent.getPeerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    /**
     * Return the peer certificate chain that was sent. See <tt>SSLSession</tt>
     * for more information about peer certificate chains.
     *
     * @return an ordered array of the peer's certificates. Ordered in the order
     *         in which they were sent, with the peer's own certificate first.
     *         Returns null if the peer's identity has not been verified.
     */
    public X509Certificate[] getPeerCertificateChain() {
        try {
            return handshakeEvent.getPeerCertificateChain();
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    /**
     * Return the peer principal from the peer's certificate chain.
     *
     * @return peer principal, or null if the peer's identity has not been
     *         verified.
     */
    public Principal getPeerPrincipal() {
        try {
            return handshakeEvent.getPeerPrincipal();
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    /**
     * Return the local principal from the certificate chain that was sent
     * during the handshake.
     *
     * @return local principal the Principal from the chain returned by
     *         getLocalCertificates(), or null if no certificates were sent
     */
    public Principal getLocalPrincipal() {
        return handshakeEvent.getLocalPrincipal();
    }

    /**
     * Accept this event, passing it to the given listener if it is not null.
     *
     * @param listener the file transfer listener interface
     */
    @Override
    public void accept(FileTransferListener listener) {
        if (listener == null) {
            return;
        }
        listener.sslHandshakeCompleted(this);
    }

    private static final String[] strings = new String[] {
        decode(""),
        decode("")
    };

    /**
     * Decodes an encoded text.
     *
     * @param encoded the encoded text
     * @return the decoded text
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public String toString() {
        return strings[1] + handshakeEvent + strings[0] + super.toString();
    }

}
