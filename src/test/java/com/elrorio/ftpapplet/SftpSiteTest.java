/*
 * Exercises SFTP sites end to end against an SftpTestServer. The controller helper gives each test
 * a controller with fixed credentials and the chosen protocol, and tests place a DirectoryView,
 * FileTablePanel and MainWindow in a shared frame to watch listings and finished transfers. GUI
 * state is read through invokeAndWait and waited for by polling every 50 ms, while prompts and
 * notices are answered from a helper thread or a loop. Each test instance has its own Preferences
 * node for saved sites. close disposes the frame, removes that node and puts back the standard
 * output that one test replaces.
 */
package com.elrorio.ftpapplet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.sites.SiteRepository;
import com.elrorio.ftpapplet.table.ItemTableModel;
import com.elrorio.ftpapplet.table.MainWindow;
import com.elrorio.ftpapplet.transfer.AppState;
import com.elrorio.inet.sftp.SftpTestServer;
import com.elrorio.inet.ssh.TestSshServer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.sftp.server.DirectoryHandle;
import org.apache.sshd.sftp.server.SftpFileSystemAccessor;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemProxy;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An SFTP site in the program: the host-key prompt, the remote pane and the transfer panel against MINA SSHD. */
public class SftpSiteTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds the panes of the test that shows them; disposed after every test.
     */
    private final JFrame frame = new JFrame();
    /**
     * Named with nanoTime so each test starts from an empty node and never reads sites saved by
     * another run; removed in close.
     */
    private final Preferences store = Preferences.userRoot().node("sftpsitetest" + System.nanoTime());
    /**
     * Kept so close can put it back after the transfer test swaps System.out for a buffer.
     */
    private final PrintStream stdout = System.out;

    @After
    public void close() throws Exception {
        frame.dispose();
        store.removeNode();
        System.setOut(stdout);
    }

    private static int rows(TableModel model) throws Exception {
        int[] n = new int[1];
        // Reads the count on the event thread; the one-element array carries it out of the lambda.
        SwingUtilities.invokeAndWait(() -> n[0] = model.getRowCount());
        return n[0];
    }

    /** Presses the host-key prompt's button at the given position once it shows; gives the fingerprint it showed. */
    private static String[] answer(int position) {
        String[] shown = new String[1];
        Thread answer = new Thread(() -> {
            while (true) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof HostKeyPrompt && window.isShowing()) {
                        Container pane = ((HostKeyPrompt) window).getContentPane();
                        BorderLayout layout = (BorderLayout) pane.getLayout();
                        // The fingerprint is the text of the second child of the CENTER component.
                        // It is stored before the click, so it is already set when connect
                        // returns.
                        shown[0] = ((JTextField) ((Container) layout.getLayoutComponent(BorderLayout.CENTER)).getComponent(1)).getText();
                        Container buttons = (Container) layout.getLayoutComponent(BorderLayout.SOUTH);
                        SwingUtilities.invokeLater(((JButton) buttons.getComponent(position))::doClick);
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        answer.setDaemon(true);
        answer.start();
        // Returned at once and filled in later by the thread. Callers read it only after connect
        // has returned.
        return shown;
    }

    /** Closes the notice that the program shows when its transfers are done, as the user would. */
    private static void closeNotice() throws Exception {
        while (true) {
            for (Window window : Window.getWindows()) {
                // A showing JDialog counts only if its content holds a JOptionPane, so other
                // dialogs are left alone.
                if (window instanceof JDialog && window.isShowing()
                        && !DialogsTest.find(((JDialog) window).getContentPane(), JOptionPane.class).isEmpty()) {
                    // the notice shows modal from the transfer thread: closed before that thread enters its
                    // modal loop (just after it shows), the thread waits for ever and holds the next transfer
                    Thread.sleep(500);
                    // Disposed on the event thread, and the method waits for that before
                    // returning.
                    SwingUtilities.invokeAndWait(window::dispose);
                    return;
                }
            }
            Thread.sleep(50);
        }
    }

    private FtpAppletController controller(SftpTestServer server, String protocol) {
        // Loopback host, the server's bound port and fixed credentials; only the protocol differs
        // between the tests.
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(protocol);
        site.setHost("127.0.0.1");
        site.setPort(server.getPort());
        site.setUsername("u");
        site.setPassword("p");
        FtpAppletController controller = new FtpAppletController();
        // The frame, status bar, site, session settings built from an empty table and texts are
        // all set before any test calls connect.
        controller.setParentContainer(frame);
        controller.setRemoteStatusBar(new StatusBar(false, controller));
        controller.setConnectionSettings(site);
        controller.applySettings(new SessionSettings(new Hashtable()));
        controller.setTextResources(new TextResources(null, controller, false));
        return controller;
    }

    // the unverified SFTP protocol asks nothing about the key; the session and its copy open in the start folder
    @Test(timeout = 20000)
    public void unverifiedSftpOpensTheStartFolderWithoutAPrompt() throws Exception {
        // Port 0 is passed in, and the port actually bound is read back through getPort.
        try (SftpTestServer server = new SftpTestServer(0)) {
            Files.createDirectory(server.root.resolve("sub"));
            FtpAppletController controller = controller(server, AppState.SFTP_UNVERIFIED);
            // The relative start folder sub is resolved from the server root, so the reply after
            // connect reads /sub.
            controller.setDefaultDirectory("sub");
            controller.connect();
            assertEquals("/sub", controller.getTransfer().getServerReply());   // pwd
            // The copy opens its own session and also lands in /sub, so the start folder carries
            // over to copies.
            FileTransferSession copy = controller.getTransfer().copy();
            copy.connect();
            assertEquals("/sub", copy.getServerReply());
            copy.reconnect();                                                   // disconnect
            controller.disconnect();
        }
    }

    // a folder that the server refuses to list: opened from the remote pane, the error shows and the pane and the
    // session stay in the folder before
    @Test(timeout = 20000)
    public void aFolderTheServerWillNotListLeavesThePaneInTheFolderBefore() throws Exception {
        try (SftpTestServer server = new SftpTestServer(0)) {
            Files.createDirectory(server.root.resolve("locked"));
            Files.write(server.root.resolve("a.txt"), new byte[1]);
            ((SftpSubsystemFactory) server.sshd.getSubsystemFactories().get(0)).setFileSystemAccessor(new SftpFileSystemAccessor() {
                public DirectoryStream<Path> openDirectory(SftpSubsystemProxy subsystem, DirectoryHandle handle, Path dir,
                        String id, LinkOption... options) throws IOException {
                    if (dir.endsWith("locked")) {
                        throw new AccessDeniedException(dir.toString());
                    }
                    return SftpFileSystemAccessor.super.openDirectory(subsystem, handle, dir, id, options);
                }
            });
            FtpAppletController controller = controller(server, AppState.SFTP_UNVERIFIED);
            DirectoryView[] remote = new DirectoryView[1];
            SwingUtilities.invokeAndWait(() -> {
                remote[0] = new DirectoryView(controller, new TextResources(null, controller, false));
                frame.add(remote[0]);
                frame.pack();
                frame.setVisible(true);
            });
            controller.connect();
            controller.refreshRemoteView();
            // Row 0 has an empty name, then the folder, then the file, so row 1 is locked.
            StandardSiteTest.waitFor(remote[0].getTableModel(), Arrays.asList("", "locked", "a.txt"));
            controller.openRemoteFolder(StandardSiteTest.entry(remote[0], 1));
            // Opening the folder shows an error dialog; the test waits for it and disposes it
            // before checking the pane.
            DialogsTest.waitFor(JDialog.class).dispose();
            assertEquals(Arrays.asList("", "locked", "a.txt"), StandardSiteTest.names(remote[0].getTableModel()));
            // The reply is still the root, so the session did not move into the refused folder.
            assertEquals("/", controller.getTransfer().getServerReply());   // pwd
            controller.disconnect();
        }
    }

    // rejected, the key stops the connection; accepted and saved, it is not asked for again by the
    // transfers' own sessions, which move a file up and one down through the transfer panel and leave
    // the standard output open
    @Test(timeout = 60000)
    public void hostKeyPromptThenListingAndTransfersBothWays() throws Exception {
        try (SftpTestServer server = new SftpTestServer(0)) {
            // Random bytes from fixed seeds, 300000 up and 200000 down, so every run moves the
            // same content.
            byte[] up = new byte[300000];
            byte[] down = new byte[200000];
            new Random(1).nextBytes(up);
            new Random(2).nextBytes(down);
            File local = tmp.newFolder();
            Files.write(new File(local, "a.bin").toPath(), up);
            Files.write(server.root.resolve("c.bin"), down);
            // Output goes to a discarded buffer. At the end, println followed by checkError shows
            // whether anything closed or broke the stream during the transfers.
            System.setOut(new PrintStream(new ByteArrayOutputStream()));
            FtpAppletController controller = controller(server, AppState.SFTP);
            ConnectionSettings site = controller.getConnectionSettings();
            // The repository is backed by the test's own node; an accepted fingerprint is saved
            // there.
            controller.setConnectionTask(new SiteRepository(store));
            TextResources texts = new TextResources(null, controller, false);
            FileTablePanel[] pane = new FileTablePanel[1];
            DirectoryView[] remote = new DirectoryView[1];
            MainWindow[] window = new MainWindow[1];
            SwingUtilities.invokeAndWait(() -> {
                pane[0] = new FileTablePanel(controller, texts);
                window[0] = new MainWindow(controller);
                controller.setMainWindow(window[0]);
                remote[0] = new DirectoryView(controller, texts);
                JPanel all = new JPanel(new GridLayout(3, 1));
                all.add(pane[0]);
                all.add(remote[0]);
                all.add(window[0]);
                frame.add(all);
                frame.pack();
                frame.setVisible(true);
            });
            // The expected fingerprint is computed from the public half of the server's host key.
            String fingerprint = KeyUtils.getFingerPrint(TestSshServer.HOST_KEY.getPublic());

            // Position 2 rejects: connect must throw, the prompt must have shown the server's
            // fingerprint, and the site keeps none.
            String[] shown = answer(2);
            try {
                controller.connect();
                fail();
            } catch (Exception expected) {
                assertEquals(fingerprint, shown[0]);
                assertNull(site.getFingerprint());
            }
            // Position 0 accepts: the fingerprint goes into the site and is stored. A fresh
            // SiteRepository on the same node reads it back from its first site.
            shown = answer(0);
            controller.connect();
            assertEquals(fingerprint, shown[0]);
            assertEquals(fingerprint, site.getFingerprint());
            assertEquals(fingerprint, ((ConnectionSettings) new SiteRepository(store).getRoot().getChildAt(0)).getFingerprint());

            ItemTableModel done = (ItemTableModel) window[0].getTable().getModel();
            controller.openLocalDirectory(local, true);
            // Two rows means the empty row 0 and a.bin, so row 1 can be selected.
            while (rows(pane[0].getTableModel()) < 2) {
                Thread.sleep(50);
            }
            // The selection and primaryAction run on the event thread. With a row of the local
            // pane selected, primaryAction uploads it.
            SwingUtilities.invokeAndWait(() -> {
                pane[0].getTable().setRowSelectionInterval(1, 1);
                controller.primaryAction();
            });
            // The finished transfer appears as a row in the MainWindow table, which the test polls
            // for.
            while (rows(done) < 1) {
                Thread.sleep(50);
            }
            // The notice is closed before the asserts, so the transfer thread is free for the
            // download that follows.
            closeNotice();
            assertEquals(100, done.getRow(0).getTask().getProgressPercent());
            assertArrayEquals(up, Files.readAllBytes(server.root.resolve("a.bin")));

            controller.refreshRemoteView();
            // Three rows are the empty row, a.bin that was just uploaded, and c.bin.
            while (rows(remote[0].getTableModel()) < 3) {
                Thread.sleep(50);
            }
            SwingUtilities.invokeAndWait(() -> {
                // The test does not fix the order of the two files, so it checks row 1's name and
                // takes row 2 when row 1 is not c.bin.
                int row = ((FileEntry) remote[0].getTableModel().getValueAt(1, 1)).getName().equals("c.bin") ? 1 : 2;
                remote[0].getTable().setRowSelectionInterval(row, row);
                // With a remote row selected, primaryActionAlt downloads it into the local folder
                // opened earlier.
                controller.primaryActionAlt();
            });
            while (rows(done) < 2) {
                Thread.sleep(50);
            }
            closeNotice();
            assertEquals(100, done.getRow(0).getTask().getProgressPercent());
            // The downloaded file must equal the seeded bytes exactly.
            assertArrayEquals(down, Files.readAllBytes(new File(local, "c.bin").toPath()));
            System.out.println();
            assertFalse(System.out.checkError());
        }
    }
}
