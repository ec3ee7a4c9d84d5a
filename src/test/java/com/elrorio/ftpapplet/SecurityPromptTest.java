/*
 * Runs an FTPS test server on a TLS key store for the whole class and makes real FtpsTransfer
 * connections whose certificate handler comes from an FtpAppletController, so a connect can show a
 * SecurityPrompt. Before a connect that should be asked, a test calls answer, which starts a
 * thread that watches the open windows and clicks one of the prompt's buttons. The thread has to
 * be started before connect, because connect does not return until the prompt is answered. The
 * tests check that rejecting fails the connect, that a one-time accept lets listing go on, and
 * that after an accept-always a second connect succeeds with no answer thread running.
 */
package com.elrorio.ftpapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.filetransfer.FtpTestServer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.TransferException;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.transfer.AppState;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** The certificate prompt of an FTPS connection, answered through the real dialog. */
public class SecurityPromptTest {
    /**
     * One folder for the whole class: the server's served folder and its key store are both
     * created in it.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * A prompt that is never answered would block connect, so each test is cut off after 60
     * seconds instead of hanging the run.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    /**
     * Started once in start and stopped in stop; every test connects to its port.
     */
    static FtpTestServer server;

    @BeforeClass
    public static void start() throws Exception {
        // The second tls argument is false here; SiteListTest passes true for the server it
        // reaches with a client certificate.
        server = new FtpTestServer(folder.newFolder(), FtpTestServer.tls(FtpTestServer.keyStore(folder.getRoot()), false), false);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** Presses the prompt's button at the given position (accept once, accept always, reject) once it shows. */
    static void answer(int position) {
        // Polls from a separate thread because the test thread is blocked inside connect while the
        // prompt shows.
        Thread answer = new Thread(() -> {
            while (true) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof SecurityPrompt && window.isShowing()) {
                        Container pane = ((SecurityPrompt) window).getContentPane();
                        // The buttons sit in the container at the SOUTH slot of the content pane's
                        // BorderLayout, and position indexes its children, so reordering the
                        // buttons changes which answer every caller gives.
                        Container buttons = (Container) ((BorderLayout) pane.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
                        // The click is posted to the event thread, where Swing components are
                        // meant to be touched. The thread then ends, so each call answers at most
                        // one prompt.
                        SwingUtilities.invokeLater(((JButton) buttons.getComponent(position))::doClick);
                        return;
                    }
                }
                try {
                    // Looks again every 50 ms. An interrupt ends the thread without answering.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon thread, so one still waiting for a prompt that never shows does not keep the
        // JVM running.
        answer.setDaemon(true);
        answer.start();
    }

    static FtpsTransfer transfer(FtpAppletController controller) {
        FtpsTransfer transfer = new FtpsTransfer("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD, server.port);
        transfer.setPassive(true);
        transfer.setTimeout(10000);
        // The controller's handler shows the prompt and keeps the answer, so transfers sharing a
        // controller share its decisions.
        transfer.setCertificateHandler(controller.getCertificateHandler());
        return transfer;
    }

    @Test
    public void rejectingTheCertificateEndsTheConnection() throws Exception {
        FtpsTransfer transfer = transfer(new FtpAppletController());
        // Position 2 rejects: connect must throw TransferException and leave the transfer closed.
        answer(2);
        try {
            transfer.connect();
            fail();
        } catch (TransferException expected) {
            assertFalse(transfer.isOpen());
        }
    }

    @Test
    public void acceptingOnceLetsTheConnectionGoOnAndAsksAgainNextTime() throws Exception {
        FtpAppletController controller = new FtpAppletController();
        FtpsTransfer transfer = transfer(controller);
        answer(0);
        transfer.connect();
        assertTrue(transfer.isOpen());
        // The served folder starts empty, so the listing has no entries.
        assertFalse(transfer.listRemoteEntries().hasMoreElements());
        assertEquals(0, FtpAppletController.getVerifyState(controller));
        transfer.reconnect();
    }

    @Test
    public void eachConnectAsksAgainUnlessTheCertificateWasAcceptedAlways() throws Exception {
        FtpAppletController controller = new FtpAppletController();
        // controller.connect is used here, so the session settings, remote status bar and site are
        // all set before it.
        controller.applySettings(new SessionSettings(new Hashtable()));
        controller.setRemoteStatusBar(new StatusBar(false, controller));
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(AppState.FTPS);
        site.setHost("127.0.0.1");
        site.setPort(server.port);
        site.setUsername(FtpTestServer.USER);
        site.setPassword(FtpTestServer.PASSWORD);
        controller.setConnectionSettings(site);
        answer(2);
        try {
            controller.connect();
            fail();
        } catch (TransferException expected) {
        }
        // One answer thread for two connects: the second passes only if no prompt shows, since
        // nothing would click it and the timeout would fail the test.
        answer(1);
        controller.connect();
        controller.connect();
        assertTrue(controller.getTransfer().isOpen());
        controller.disconnect();
    }
}
