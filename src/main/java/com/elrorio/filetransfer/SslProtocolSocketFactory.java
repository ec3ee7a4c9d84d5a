/*
 * A socket factory for Apache Commons HttpClient that opens TLS sockets from an SSLContext built
 * on every call, using the key and trust managers set on this instance. Trust starts as a
 * DefaultTrustManager, and initKeyManagers and initTrustManagers can replace both sets from a
 * KeyStore. Because the fields are read on each call, a change affects only sockets created
 * afterwards. The factory can also install itself as the "https" protocol and later put back the
 * protocol it replaced.
 */
package com.elrorio.filetransfer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

import com.elrorio.files.SocketUtil;
import com.elrorio.files.net.ssl.DefaultTrustManager;

/**
 * Ssl socket factory.
 */
public class SslProtocolSocketFactory
    implements SecureProtocolSocketFactory {

    /**
     * Null means SSLContext.init falls back to the key managers of the installed security
     * providers.
     */
    private KeyManager[] keyManagers;
    private TrustManager[] trustManagers;
    /**
     * The "https" protocol that was registered before this factory replaced it, kept so it can be
     * restored.
     */
    private Protocol registeredProtocol;

    public SslProtocolSocketFactory() {
        trustManagers = new TrustManager[] { new DefaultTrustManager() };
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException {
        return buildSslSocketFactory().createSocket(socket, host, port, autoClose);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
        throws IOException {
        return buildSslSocketFactory().createSocket(host, port, localAddress, localPort);
    }

    public Socket createSocket(String host, int port)
        throws IOException {
        return buildSslSocketFactory().createSocket(host, port);
    }

    /**
     * The connection parameters are ignored; this call opens the same socket as the four-argument
     * version.
     */
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
        throws IOException {
        return createSocket(host, port, localAddress, localPort);
    }

    /**
     * A null keyStore clears the key managers, so later sockets use the provider defaults.
     * Otherwise, the factory for the platform's default algorithm is initialized with the store
     * and its password.
     */
    public void initKeyManagers(KeyStore keyStore, char[] password)
        throws Exception {
        if (keyStore != null) {
            KeyManagerFactory managerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managerFactory.init(keyStore, password);
            keyManagers = managerFactory.getKeyManagers();
        } else {
            keyManagers = null;
        }
    }

    /**
     * A null keyStore restores the DefaultTrustManager instead of the platform default, so it is
     * not the same as the null case in initKeyManagers.
     */
    public void initTrustManagers(KeyStore keyStore)
        throws Exception {
        if (keyStore != null) {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            trustManagers = factory.getTrustManagers();
        } else {
            trustManagers = new TrustManager[] { new DefaultTrustManager() };
        }
    }

    public void onProtocolRegistered(String protocol) {
        // The check is a prefix test, so any protocol name that begins with "https" installs this
        // factory.
        if (protocol.startsWith("https")) {
            registerSslProtocol();
        }
    }

    public void onProtocolUnregistered(String protocol) {
        // Nothing is restored unless registerSslProtocol has saved a previous protocol.
        if (protocol.startsWith("https") && registeredProtocol != null) {
            restoreProtocol();
        }
    }

    private void registerSslProtocol() {
        registeredProtocol = Protocol.getProtocol("https");
        // The previous protocol is saved before it is overwritten, so restoreProtocol has
        // something to put back; the new one uses the default HTTPS port.
        Protocol.registerProtocol("https", new Protocol("https", this, HttpsURL.DEFAULT_PORT));
    }

    private void restoreProtocol() {
        Protocol.registerProtocol("https", registeredProtocol);
    }

    private SSLSocketFactory buildSslSocketFactory()
        throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // A null random source lets the context choose its default SecureRandom.
            context.init(keyManagers, trustManagers, null);

            return context.getSocketFactory();
        } catch (Exception e) {
            // Any setup failure, for example an unknown protocol name or bad managers, is turned
            // into an IOException so it fits the socket method signatures.
            throw SocketUtil.toIOException(e);
        }
    }

    private static final String[] strings;

    static {
        String[] local = new String[] { "", "" };
        for (int n = 0; n < local.length; n++) {
            char[] data = local[n].toCharArray();
            for (int index = 0; index < data.length; index++) {
                char keyChar;
                switch (index % 5) {
                    case 0:
                        keyChar = 3;
                        break;
                    case 1:
                        keyChar = 70;
                        break;
                    case 2:
                        keyChar = 28;
                        break;
                    case 3:
                        keyChar = 32;
                        break;
                    default:
                        keyChar = 6;
                        break;
                }
                data[index] = (char) (data[index] ^ keyChar);
            }
            local[n] = new String(data).intern();
        }

        strings = local;
    }

}
