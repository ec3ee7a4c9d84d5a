package com.elrorio.filetransfer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.ssl.CertificateHandler;

import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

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

    void start(boolean implicit) throws Exception {
        server = new FtpTestServer(folder.newFolder(), FtpTestServer.tls(store, true), implicit);
    }

    static CertificateHandler handler(List<String> seen, boolean trusted) {
        return new CertificateHandler() {
            public void checkSession(SSLSession session) {
                try {
                    seen.add(session.getPeerPrincipal().getName());
                } catch (SSLPeerUnverifiedException e) {
                    throw new IllegalStateException(e);
                }
            }

            public boolean isTrusted() {
                return trusted;
            }
        };
    }

    FtpsTransfer transfer(FtpsTransfer transfer, List<String> seen, boolean trusted) throws Exception {
        transfer.setPassive(true);
        transfer.setTimeout(10000);
        transfer.setClientCertificate(store.getPath(), FtpTestServer.STORE_PASSWORD, "");
        transfer.setCertificateHandler(handler(seen, trusted));
        return transfer;
    }

    void transfers(boolean implicit) throws Exception {
        start(implicit);
        File home = new File(server.home);
        List<String> seen = new Vector<String>();
        FtpsTransfer transfer = transfer(implicit ? new FtpsImplicitTransfer("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD, server.port)
                : new FtpsTransfer("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD, server.port), seen, true);
        List<String> events = new Vector<String>();
        transfer.addListener(FtpTransferTest.recorder(events));
        FtpTransferTest.exercise(transfer, home, folder.newFolder());
        assertTrue(seen.contains("CN=localhost"));
        assertTrue(events.contains("sslHandshakeCompleted"));
    }

    @Test
    public void explicitTlsTransfersWithAClientCertificate() throws Exception {
        transfers(false);
    }

    @Test
    public void implicitTlsTransfersWithAClientCertificate() throws Exception {
        transfers(true);
    }

    @Test
    public void anUntrustedCertificateEndsTheConnection() throws Exception {
        start(false);
        FtpsTransfer transfer = transfer(new FtpsTransfer("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD, server.port),
                new Vector<String>(), false);
        try {
            transfer.connect();
            fail();
        } catch (TransferException expected) {
            assertFalse(transfer.isOpen());
        }
    }
}
