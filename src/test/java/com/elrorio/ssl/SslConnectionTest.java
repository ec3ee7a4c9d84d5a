/*
 * Runs TLS over loopback sockets, with SslConnection wrapping a SocketConnection and an SSLEngine.
 * One server task, started once for the class, accepts connections until the server socket is
 * closed; accept then throws and the task ends. It answers each Packet with its first text
 * doubled. Clients are built by connect with a chosen key store. One test sends a short text and a
 * 30000-character text and expects each back doubled. The other uses an empty store and expects
 * ChannelException.
 */
package com.elrorio.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.c.net.AsyncChannel;
import com.elrorio.c.net.BlockingChannel;
import com.elrorio.c.net.ChannelException;
import com.elrorio.c.net.ChannelListener;
import com.elrorio.c.net.ThreadedChannel;
import com.elrorio.c.net.socket.SocketConnection;
import com.elrorio.inet.transfer.core.codec.Packet;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SslConnectionTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static KeyStore keys;
    private static ServerSocket server;
    /**
     * A cached pool runs the accept loop and is also handed to each server-side ThreadedChannel.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    @BeforeClass
    public static void start() throws Exception {
        keys = TestKeys.create(new File(folder.getRoot(), "keys.p12"));
        // Port 0 takes any free port, which connect reads back through getLocalPort. The backlog
        // is 5, and the socket is bound to loopback only.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        SSLContext context = SslContextFactory.createSslContext("TLS", keys, TestKeys.PASSWORD, SslContextFactory.defaultParameters, true);
        executor.submit(() -> {
            while (true) {
                Socket socket = server.accept();
                SSLEngine engine = context.createSSLEngine();
                // Each accepted socket gets its own engine, and its mode must be set before the
                // handshake starts.
                engine.setUseClientMode(false);
                final ThreadedChannel<Packet> echo = new ThreadedChannel<Packet>(new SslConnection(new SocketConnection(socket), engine), Packet.CODEC, executor);
                echo.start(new ChannelListener<Packet>() {
                    public void onMessage(AsyncChannel<Packet> channel, Packet message) {
                        try {
                            // The doubled first text is what both tests compare against; a failed
                            // send closes the channel.
                            channel.send(new Packet(Packet.OK, message.texts[0] + message.texts[0]));
                        } catch (ChannelException e) {
                            channel.close();
                        }
                    }

                    public void onReadTimeout(AsyncChannel<Packet> channel) {
                    }

                    public void onError(AsyncChannel<Packet> channel, Throwable t) {
                        channel.close();
                    }

                    public void onClosed(AsyncChannel<Packet> channel) {
                    }
                });
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
        executor.shutdownNow();
    }

    private static BlockingChannel<Packet> connect(KeyStore trusted) throws Exception {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        // A stalled read times out after 5 seconds instead of blocking past the test's 20-second
        // limit.
        socket.setSoTimeout(5000);
        SSLContext context = SslContextFactory.createSslContext("TLS", trusted, TestKeys.PASSWORD, SslContextFactory.defaultParameters, false);
        SSLEngine engine = context.createSSLEngine();
        engine.setUseClientMode(true);
        return new BlockingChannel<Packet>(new SslConnection(new SocketConnection(socket), engine), Packet.CODEC);
    }

    @Test(timeout = 20000)
    public void packetsCrossTlsWithACertificateTrustedFromTheKeyStore() throws Exception {
        BlockingChannel<Packet> channel = connect(keys);
        // The second text is 30000 copies of x, made by replacing the NUL chars of a new char
        // array. Its 60000-character echo is far above the 16384 bytes of plaintext that one TLS
        // record carries.
        for (String text : new String[] {"ab", new String(new char[30000]).replace('\0', 'x')}) {
            channel.send(new Packet(Packet.LIST, text));
            assertEquals(text + text, channel.receive().texts[0]);
        }
        channel.close();
    }

    @Test(timeout = 20000)
    public void anUntrustedCertificateStopsTheHandshake() throws Exception {
        // A PKCS12 store loaded from null is empty; with it as the client's store, the test
        // expects the first send or receive to throw ChannelException.
        KeyStore empty = KeyStore.getInstance("PKCS12");
        empty.load(null, null);
        BlockingChannel<Packet> channel = connect(empty);
        try {
            channel.send(new Packet(Packet.LIST, "ab"));
            channel.receive();
            fail();
        } catch (ChannelException expected) {
            channel.close();
        }
    }
}
