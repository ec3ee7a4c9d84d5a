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

import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class FtpsTransferTest {
    static final String STORE_PASSWORD = "secret123";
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
        store = keyStore(keys.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A self-signed key pair in a PKCS12 file, made by the JDK's keytool. */
    static File keyStore(File dir) throws Exception {
        File store = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ftp",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-keystore", store.getPath(), "-storetype",
                "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
        assertTrue(keytool.waitFor() == 0);
        return store;
    }

    /** Starts a TLS server that also wants the client to present the same certificate. */
    void start(boolean implicit) throws Exception {
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(store);
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword(STORE_PASSWORD);
        ssl.setTruststoreFile(store);
        ssl.setTruststoreType("PKCS12");
        ssl.setTruststorePassword(STORE_PASSWORD);
        ssl.setClientAuthentication("NEED");
        server = new FtpTestServer(folder.newFolder(), ssl.createSslConfiguration(), implicit);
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
        transfer.setProtectionLevel("P");
        transfer.setClientCertificate(store.getPath(), STORE_PASSWORD, "");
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
