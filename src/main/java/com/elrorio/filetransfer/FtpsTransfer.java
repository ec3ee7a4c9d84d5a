package com.elrorio.filetransfer;

import com.elrorio.inet.ssl.CertificateHandler;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.KeyManagerUtils;

/**
 * FTP over TLS, explicit (AUTH TLS after connecting). The certificate of the
 * server goes to the certificate handler, if one is set, before the login.
 */
public class FtpsTransfer extends FtpTransfer {
    private final FtpsHandshakeListener handshakeListener = new FtpsHandshakeListener(this);
    private CertificateHandler certificateHandler;
    private KeyManager keyManager;
    // a private data channel (RFC 4217) unless the site sets another level
    private String protectionLevel = "P";
    boolean implicit;

    public FtpsTransfer(String host, String username, String password, int port) {
        super(host, username, password, port);
    }

    protected FTPClient createClient() {
        FTPSClient client = new FTPSClient(implicit) {
            protected void sslNegotiation() throws IOException {
                super.sslNegotiation();
                SSLSocket socket = (SSLSocket) _socket_;
                handshakeListener.handshakeCompleted(new HandshakeCompletedEvent(socket, socket.getSession()));
                if (certificateHandler != null) {
                    certificateHandler.checkSession(socket.getSession());
                    if (!certificateHandler.isTrusted()) {
                        throw new SSLHandshakeException(socket.getSession().getPeerPrincipal().getName());
                    }
                }
            }
        };
        client.setKeyManager(keyManager);
        return client;
    }

    protected FtpTransfer createCopy() {
        FtpsTransfer copy = implicit ? new FtpsImplicitTransfer(getHost(), getUsername(), getPassword(), getPort())
                : new FtpsTransfer(getHost(), getUsername(), getPassword(), getPort());
        copy.certificateHandler = certificateHandler;
        copy.keyManager = keyManager;
        copy.protectionLevel = protectionLevel;
        return copy;
    }

    protected void loggedIn() throws IOException {
        if (protectionLevel != null) {
            applyProtection();
        }
    }

    public void setCertificateHandler(CertificateHandler certificateHandler) {
        this.certificateHandler = certificateHandler;
    }

    /** Presents the first key of the given key store to the server. */
    public void setClientCertificate(String path, String password, String keyStoreType) throws TransferException {
        try {
            // the factories' key store type is hidden (""): the file tells its own type
            KeyStore store = KeyStore.getInstance(new File(path), password.toCharArray());
            keyManager = KeyManagerUtils.createClientKeyManager(store, null, password);
        } catch (Exception e) {
            throw TransferException.wrap(e);
        }
    }

    /** The data channel protection (PROT): C, S, E or P. */
    public void setProtectionLevel(String protectionLevel) {
        this.protectionLevel = protectionLevel;
    }

    public void applyProtection() throws IOException {
        ((FTPSClient) client).execPBSZ(0);
        ((FTPSClient) client).execPROT(protectionLevel);
    }
}
