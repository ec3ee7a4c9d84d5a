/*
 * Runs the shared FTP exercise over explicit and implicit TLS against a test FtpServer that needs
 * a client certificate, using one key store made once per class for both sides. A session is built
 * through AppState for each attempt. A handshake failure caused by an SSLProtocolException gets up
 * to three attempts. A passing run must report the completed handshake to its listener.
 */
package com.elrorio.filetransfer;

import static org.junit.Assert.assertTrue;

import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.transfer.AppState;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class FtpsTransferTest {
    @ClassRule
    public static TemporaryFolder keys = new TemporaryFolder();
    /**
     * Made once in makeKeys and shared by every test of the class, as server key, trust store and
     * client certificate.
     */
    static File store;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    FtpTestServer server;

    @BeforeClass
    public static void makeKeys() throws Exception {
        store = FtpTestServer.keyStore(keys.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A site with a client certificate, over a server that needs one, its certificate accepted always as the user would. */
    void transfers(String protocol) throws Exception {
        // The server needs a client certificate and uses implicit TLS only when the protocol is
        // FTPS_IMPLICIT.
        server = new FtpTestServer(folder.newFolder(), FtpTestServer.tls(store, true), protocol.equals(AppState.FTPS_IMPLICIT));
        FtpAppletController.setVerifyState(FtpTransferTest.controller(), 1);
        ConnectionSettings site = FtpTransferTest.site(protocol, server.port, FtpTestServer.PASSWORD);
        // The client presents the key pair from the same store the server trusts, with the store's
        // password.
        site.setUseCertificate(true);
        site.setCertificatePath(store.getPath());
        site.setCertificatePassword(FtpTestServer.STORE_PASSWORD);
        // A new session and a new event list on each attempt, so events of a failed attempt are
        // not counted.
        for (int attempt = 1; ; attempt++) {
            FileTransferSession transfer = AppState.createTransfer(site);
            List<String> events = new Vector<String>();
            transfer.addListener(FtpTransferTest.recorder(events));
            try {
                FtpTransferTest.exercise(transfer, new File(server.home), folder.newFolder());
            } catch (TransferException e) {
                // the test server may send its greeting before its side of the handshake is done: connect again
                if (attempt == 3 || !(e.getCause() instanceof javax.net.ssl.SSLProtocolException)) {
                    throw e;
                }
                continue;
            }
            // The listener must have heard of the completed handshake, showing that the session
            // ran over TLS.
            assertTrue(events.contains("sslHandshakeCompleted"));
            return;
        }
    }

    @Test
    public void explicitTlsTransfersWithAClientCertificate() throws Exception {
        transfers(AppState.FTPS);
    }

    @Test
    public void implicitTlsTransfersWithAClientCertificate() throws Exception {
        transfers(AppState.FTPS_IMPLICIT);
    }
}
