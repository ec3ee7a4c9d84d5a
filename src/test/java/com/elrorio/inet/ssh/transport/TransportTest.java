package com.elrorio.inet.ssh.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.TestSshServer;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.apache.sshd.server.SshServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TransportTest {
    private static SshServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestSshServer.start(Files.createTempDirectory("ssh"));
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.stop(true);
    }

    /** A request for a service the server lacks makes it send DISCONNECT. */
    @Test(timeout = 20000)
    public void disconnectFromTheServerEndsReceive() throws IOException {
        try (Socket socket = TestSshServer.connect(server)) {
            Transport t = new Transport(socket, TestSshServer.configuration());
            t.connect();
            t.requestService("no-such-service");
            t.receiveMessage();
            fail();
        } catch (TransportException expected) {
            assertTrue(expected.getMessage().startsWith("7 "));
        }
    }

    @Test(timeout = 20000)
    public void identificationAndKeyExchangeThenEncryptedServiceRequestIsAnswered() throws IOException {
        try (Socket socket = TestSshServer.connect(server)) {
            Transport t = new Transport(socket, TestSshServer.configuration());
            t.connect();
            assertEquals("SSH-2.0-ftpapplet", t.getClientVersion().toString());
            assertEquals("2.0", t.getServerVersion().getProtocolVersion());
            assertNotNull(t.getCurrentSuite().getServerInitMsg());
            assertEquals("aes128-ctr", t.getCurrentSuite().getAlgorithm(SshMsgKexInit.CIPHER_CS));
            assertEquals("hmac-sha2-256", t.getCurrentSuite().getAlgorithm(SshMsgKexInit.MAC_SC));
            t.requestService("ssh-userauth");
        }
    }

    /** Refused by the verifier, or unknown to a configuration that was given none, the host key ends the connection. */
    @Test(timeout = 20000)
    public void hostKeyRefusedByTheVerifierEndsTheConnection() throws IOException {
        TransportConfiguration c = TestSshServer.configuration();
        c.setHostKeyVerifier((InetAddress address, byte[] key) -> {
            throw new com.elrorio.inet.ssh.util.HostKeyVerifier.VerificationException();
        });
        TransportConfiguration unset = new TransportConfiguration();
        SshConfiguration.configure(unset);
        for (TransportConfiguration configuration : new TransportConfiguration[] {c, unset}) {
            try (Socket socket = TestSshServer.connect(server)) {
                new Transport(socket, configuration).connect();
                fail();
            } catch (InvalidHostKeyException expected) {
            }
        }
    }

    /** Two transports on a loopback socket pair, before any key exchange (null cipher, no MAC). */
    @Test(timeout = 20000)
    public void packetsRoundTripThroughTheFraming() throws IOException {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket a = new Socket(listener.getInetAddress(), listener.getLocalPort());
             Socket b = listener.accept()) {
            Transport client = new Transport(a, TestSshServer.configuration());
            Transport peer = new Transport(b, TestSshServer.configuration());
            client.sendMessage(new SshMsgIgnore(new byte[] {1, 2}));
            client.sendMessage(new SshMsgServiceRequest("ssh-userauth"));
            client.sendMessage(new SshMsgUnknown(94, new byte[300]));
            assertEquals("ssh-userauth", ((SshMsgServiceRequest) peer.receiveMessage()).getServiceName());
            Message m = peer.receiveMessage();
            assertEquals(94, m.getType());
            assertArrayEquals(new byte[300], ((SshMsgUnknown) m).getData());
        }
    }
}
