package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.util.HostKeyFingerprintVerifier;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.inet.ssh.util.SshHostKeys;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Collections;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Apache MINA SSHD on 127.0.0.1 with an RSA host key, user "u" with password "p" or the USER_KEY,
 * and the SFTP subsystem over a folder.
 */
public class TestSshServer {
    public static final KeyPair HOST_KEY = rsa();
    public static final KeyPair USER_KEY = rsa();

    public static SshServer start(Path root) throws IOException {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(HOST_KEY));
        server.setPasswordAuthenticator((user, password, session) -> user.equals("u") && password.equals("p"));
        server.setPublickeyAuthenticator((user, key, session) -> key.equals((PublicKey) USER_KEY.getPublic()));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.start();
        return server;
    }

    public static Socket connect(SshServer server) throws IOException {
        Socket socket = new Socket("127.0.0.1", server.getPort());
        socket.setSoTimeout(10000);
        return socket;
    }

    /** A transport configuration with the algorithm set that AppState.configure supplies, knowing HOST_KEY. */
    public static TransportConfiguration configuration() {
        TransportConfiguration c = new TransportConfiguration();
        SshConfiguration.configure(c);
        c.setHostKeyVerifier(verifier());
        return c;
    }

    /** Knows HOST_KEY on 127.0.0.1, as a site does whose key the user accepted. */
    public static HostKeyVerifier verifier() {
        SshHostKeys keys = new SshHostKeys();
        keys.addKey(InetAddress.getLoopbackAddress(), KeyUtils.getFingerPrint(HOST_KEY.getPublic()));
        return new HostKeyFingerprintVerifier(keys);
    }

    private static KeyPair rsa() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
