/*
 * Runs the remote directory pane against an FTP test server that serves a temporary folder,
 * checking listing, navigation, the path field, deletion and a bad filter end to end. open starts
 * the server, wires a controller to the frame with a status bar, the connection and the session
 * settings, and places the path field and a DirectoryView in the frame on the event dispatch
 * thread; the view array and the path field it fills are what the tests then read. Listings are
 * awaited on the table model with StandardSiteTest.waitFor; each expected list starts with an
 * empty-named row ahead of the entries. Dialogs raised by the work are caught with
 * DialogsTest.waitFor.
 */
package com.elrorio.ftpapplet;

import static com.elrorio.ftpapplet.StandardSiteTest.names;
import static com.elrorio.ftpapplet.StandardSiteTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.elrorio.filetransfer.FtpTestServer;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.transfer.AppState;

public class DirectoryViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final JFrame frame = new JFrame();
    /**
     * Set by open; it stays null when a test fails before that, hence the null check in close.
     */
    private FtpTestServer server;

    @After
    public void close() {
        frame.dispose();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Selects the row, then dispatches the key straight to the table on the event dispatch thread,
     * with no modifiers and no key character.
     */
    private static void key(JTable table, int row, int id, int key) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            table.setRowSelectionInterval(row, row);
            table.dispatchEvent(new KeyEvent(table, id, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
        });
    }

    /**
     * A one-element array so the lambda in open can store the view it builds.
     */
    private final DirectoryView[] view = new DirectoryView[1];
    private LabelComponent path;

    // a passive FTP site on the FTP test server
    public static ConnectionSettings ftpSite(FtpTestServer server) {
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(AppState.FTP);
        site.setHost("127.0.0.1");
        site.setPort(server.port);
        site.setUsername(FtpTestServer.USER);
        site.setPassword(FtpTestServer.PASSWORD);
        site.setPassive(true);
        return site;
    }

    // the remote pane and its path field on a session to the FTP test server over a folder
    private FtpAppletController open(File home, Hashtable settings) throws Exception {
        server = new FtpTestServer(home, null, false);
        ConnectionSettings site = ftpSite(server);
        FtpAppletController controller = new FtpAppletController();
        controller.setParentContainer(frame);
        // The controller gets a remote status bar before any connection is made.
        controller.setRemoteStatusBar(new StatusBar(false, controller));
        controller.setConnectionSettings(site);
        controller.applySettings(new SessionSettings(settings));
        TextResources texts = new TextResources(null, controller, false);
        path = new LabelComponent(controller, frame, true);
        SwingUtilities.invokeAndWait(() -> {
            view[0] = new DirectoryView(controller, texts);
            // The path field goes north; the view is added without a constraint and so fills the
            // centre.
            frame.add(path, java.awt.BorderLayout.NORTH);
            frame.add(view[0]);
            frame.pack();
            frame.setVisible(true);
        });
        return controller;
    }

    // a pattern of the session's filter that does not compile: the files show, and one message tells of it
    @Test(timeout = 30000)
    public void anInvalidFilterPatternIsToldOnceAndTheFilesShow() throws Exception {
        File home = tmp.newFolder();
        for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
            Files.write(new File(home, name).toPath(), new byte[1]);
        }
        Hashtable settings = new Hashtable();
        // The setting under key "1" gets "[", an unclosed character class, which cannot compile as
        // a pattern.
        settings.put("1", "[");
        FtpAppletController controller = open(home, settings);
        // Connect runs first, then the refresh lists the remote folder through the filter.
        controller.connect();
        controller.refreshRemoteView();
        waitFor(view[0].getTableModel(), Arrays.asList("", "a.txt", "b.txt", "c.txt"));
        // Exactly one message dialog is awaited and closed.
        DialogsTest.waitFor(JDialog.class).dispose();
        // One second leaves a second message time to show; the loop then checks that no dialog is
        // showing.
        Thread.sleep(1000);
        for (Window window : Window.getWindows()) {
            assertFalse(window instanceof JDialog && window.isShowing());
        }
    }

    // the remote pane on an FTP session: list, open a sub-folder, delete a file, go up
    @Test(timeout = 30000)
    public void listsOpensAndDeletesRemoteFiles() throws Exception {
        File home = tmp.newFolder();
        File sub = new File(home, "sub");
        sub.mkdir();
        Files.write(new File(home, "a.txt").toPath(), new byte[3]);
        // Five files b0.txt to b4.txt, so the delete loop has one file for each pass.
        for (int i = 0; i < 5; i++) {
            Files.write(new File(sub, "b" + i + ".txt").toPath(), new byte[2]);
        }
        FtpAppletController controller = open(home, new Hashtable());
        JTable table = view[0].getTable();
        DisconnectButton disconnect = new DisconnectButton(null, controller, "");
        // Disabled first, so finding it enabled after the connect shows the connection enabled it.
        disconnect.setEnabled(false);
        new ConnectTask(controller).start();
        waitFor(view[0].getTableModel(), Arrays.asList("", "sub", "a.txt"));
        assertTrue(disconnect.isEnabled());

        // Row 1 is "sub", since row 0 is the empty-named row; Enter opens the folder.
        key(table, 1, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER);
        waitFor(view[0].getTableModel(), Arrays.asList("", "b0.txt", "b1.txt", "b2.txt", "b3.txt", "b4.txt"));
        // the path field shows the whole folder, and Enter in it lists that folder again
        assertEquals("/sub", path.getText());
        // Written to disk after the listing, so c.txt appears only if Enter in the path field
        // lists the folder again.
        Files.write(new File(sub, "c.txt").toPath(), new byte[1]);
        SwingUtilities.invokeAndWait(path::postActionEvent);
        waitFor(view[0].getTableModel(), Arrays.asList("", "b0.txt", "b1.txt", "b2.txt", "b3.txt", "b4.txt", "c.txt"));

        // five deletes in a row: each leaves the window without the busy overlay
        for (int i = 0; i < 5; i++) {
            // Row 1 always holds the first remaining b file: on pass 0 it is b0.txt, on pass 1
            // b1.txt, and so on.
            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
            // invokeLater keeps the test thread free while the confirmation is open; Delete acts
            // on the key release.
            SwingUtilities.invokeLater(() -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_RELEASED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
            ConfirmDialog2 confirm = (ConfirmDialog2) DialogsTest.waitFor(ConfirmDialog2.class);
            SwingUtilities.invokeAndWait(() -> DialogsTest.find(confirm.getContentPane(), OkButton.class).get(0).doClick());
            File deleted = new File(sub, "b" + i + ".txt");
            // Waits until the file is gone both on disk and from the listing.
            while (deleted.exists() || names(view[0].getTableModel()).contains(deleted.getName())) {
                Thread.sleep(50);
            }
            // Allows up to 100 polls of 50 ms, five seconds in all, for the busy overlay to hide.
            for (int wait = 0; wait < 100 && frame.getGlassPane().isVisible(); wait++) {
                Thread.sleep(50);
            }
            assertFalse(frame.getGlassPane().isVisible());
        }
        // After five deletes only the file added through the path field is left.
        waitFor(view[0].getTableModel(), Arrays.asList("", "c.txt"));

        // Enter on row 0, the empty-named row, goes up to the home folder.
        key(table, 0, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER);
        waitFor(view[0].getTableModel(), Arrays.asList("", "sub", "a.txt"));
    }
}
