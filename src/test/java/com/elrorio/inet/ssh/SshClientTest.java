package com.elrorio.inet.ssh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.codec.ConnectionParameters;
import com.elrorio.inet.codec.transport.Connector;
import com.elrorio.inet.ssh.auth.AuthenticationException;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.apache.sshd.common.session.helpers.AbstractSession;
import org.apache.sshd.server.SshServer;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SshClientTest {
    private static SshServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestSshServer.start(Files.createTempDirectory("ssh"));
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.stop(true);
    }

    private static Connector open(String password, KeyPair keys) throws IOException {
        return open(new ConnectionParameters("127.0.0.1", server.getPort(), 10000), password, keys);
    }

    private static Connector open(ConnectionParameters p, String password, KeyPair keys) throws IOException {
        p.setReadingTimeout(10000);
        return SshClient.openSftp(p, "u", password, keys, TestSshServer.configuration(), true);
    }

    private static volatile String proxiedTo;

    /** Serves one connection as a SOCKS 5 or HTTP CONNECT proxy that takes user "pu" with password "pp". */
    private static int startProxy() throws IOException {
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (listener; Socket c = listener.accept()) {
                DataInputStream in = new DataInputStream(c.getInputStream());
                OutputStream out = c.getOutputStream();
                if (in.readUnsignedByte() == 5) {
                    in.readFully(new byte[in.readUnsignedByte()]);
                    out.write(new byte[] {5, 2});
                    in.readUnsignedByte();
                    String login = new String(in.readNBytes(in.readUnsignedByte())) + ":" + new String(in.readNBytes(in.readUnsignedByte()));
                    out.write(new byte[] {1, (byte) (login.equals("pu:pp") ? 0 : 1)});
                    in.readFully(new byte[4]);
                    proxiedTo = new String(in.readNBytes(in.readUnsignedByte())) + ":" + in.readUnsignedShort();
                    out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                } else {
                    String request = "";
                    while (!request.endsWith("\r\n\r\n")) {
                        request += (char) in.readUnsignedByte();
                    }
                    if (request.contains("Proxy-Authorization: Basic cHU6cHA=\r\n")) {
                        proxiedTo = request.split(" ")[1];
                    }
                    out.write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
                }
                Socket s = new Socket("127.0.0.1", server.getPort());
                new Thread(() -> {
                    try {
                        in.transferTo(s.getOutputStream());
                    } catch (IOException ignored) {
                    }
                }).start();
                s.getInputStream().transferTo(out);
            } catch (IOException ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return listener.getLocalPort();
    }

    private static void assertSftpAnswersThroughProxy(String type) throws IOException {
        proxiedTo = null;
        ConnectionParameters p = new ConnectionParameters("127.0.0.1", server.getPort(), 10000);
        p.setProxyHost("127.0.0.1");
        p.setProxyPort(startProxy());
        p.setProxyType(type);
        p.setProxyUserId("pu");
        p.setProxyPassword("pp");
        assertSftpAnswers(open(p, "p", null));
        assertEquals("127.0.0.1:" + server.getPort(), proxiedTo);
    }

    @Test(timeout = 20000)
    public void sessionThroughAnHttpConnectProxy() throws IOException {
        assertSftpAnswersThroughProxy("HTTP");
    }

    @Test(timeout = 20000)
    public void sessionThroughASocksProxy() throws IOException {
        assertSftpAnswersThroughProxy("SOCKS");
    }

    /** SSH_FXP_INIT version 3 through the channel; the server answers SSH_FXP_VERSION 3. */
    private static void assertSftpAnswers(Connector c) throws IOException {
        OutputStream out = c.getOutputStream();
        out.write(new byte[] {0, 0, 0, 5, 1, 0, 0, 0, 3});
        out.flush();
        byte[] head = new byte[9];
        DataInputStream in = new DataInputStream(c.getInputStream());
        in.readFully(head);
        assertArrayEquals(new byte[] {2, 0, 0, 0, 3}, Arrays.copyOfRange(head, 4, 9));
        c.close();
    }

    @Test(timeout = 20000)
    public void passwordLoginOpensTheSftpSubsystem() throws IOException {
        assertSftpAnswers(open("p", null));
    }

    /** A traditional PEM key file read through SshParameters, User and KeyPairAssembler logs in. */
    @Test(timeout = 20000)
    public void privateKeyFileLoginOpensTheSftpSubsystem() throws IOException {
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) TestSshServer.USER_KEY.getPrivate();
        byte[] der = new RSAPrivateKey(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(), k.getPrimeP(),
                k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient()).getEncoded();
        File file = File.createTempFile("key", "");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "-----BEGIN RSA PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(der) + "\n-----END RSA PRIVATE KEY-----\n");
        SshParameters p = new SshParameters("127.0.0.1", server.getPort(), "u", "", file);
        assertSftpAnswers(open(null, p.getKeyPair()));
    }

    /** The server asks for a new key exchange while the channel is open; the channel goes on. */
    @Test(timeout = 20000)
    public void channelGoesOnAfterTheServerRekeys() throws Exception {
        Connector c = open("p", null);
        List<AbstractSession> sessions = server.getActiveSessions();
        sessions.get(sessions.size() - 1).reExchangeKeys().verify(10000);
        assertSftpAnswers(c);
    }

    @Test(timeout = 20000)
    public void wrongPasswordIsRefused() throws IOException {
        try {
            open("wrong", null);
            fail();
        } catch (AuthenticationException expected) {
        }
    }
}
