package com.elrorio.inet.sftp;

import com.elrorio.ftpapplet.transfer.AppState;
import com.elrorio.inet.codec.ConnectionParameters;
import com.elrorio.inet.codec.transport.Connector;
import com.elrorio.inet.ssh.SshClient;
import com.elrorio.inet.ssh.TestSshServer;
import com.elrorio.inet.ssh.util.SshParameters;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.SftpModuleProperties;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The SSH test server (user "u", password "p") over a temporary folder, speaking SFTP up to a given version.
 */
public class SftpTestServer implements AutoCloseable {

    public final Path root;
    public final SshServer sshd;

    /** @param version the SFTP version the server speaks at most, 0 for its default */
    public SftpTestServer(int version) throws IOException {
        root = Files.createTempDirectory("sftp");
        sshd = TestSshServer.start(root);
        if (version > 0) {
            SftpModuleProperties.SFTP_VERSION.set(sshd, version);
        }
    }

    public int getPort() {
        return sshd.getPort();
    }

    /** The sftp subsystem of a new SSH session, through the project's SSH client. */
    public Connector openChannel() throws IOException {
        ConnectionParameters parameters = new ConnectionParameters("127.0.0.1", getPort(), 10000);
        parameters.setReadingTimeout(10000);
        return SshClient.openSftp(parameters, "u", "p", null, TestSshServer.configuration(), true);
    }

    /** The SFTP configuration of the program (AppState.configure), knowing the server's host key. */
    public static SftpConfiguration configuration() {
        SftpConfiguration configuration = new SftpConfiguration();
        AppState.configure(configuration);
        configuration.getSshConfiguration().getTransportConfiguration().setHostKeyVerifier(TestSshServer.verifier());
        return configuration;
    }

    /** A connected Sftp session as user "u". */
    public Sftp connect() throws IOException {
        Sftp sftp = new Sftp(new SshParameters("127.0.0.1", getPort(), "u", "p"), configuration());
        sftp.connect();
        return sftp;
    }

    public void close() throws IOException {
        sshd.stop(true);
    }
}
