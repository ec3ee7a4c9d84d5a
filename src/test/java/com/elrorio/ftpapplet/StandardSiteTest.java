/*
 * Runs one scenario against a StandardProtocolServer serving a temporary folder. The remote pane
 * lists the root, opens a subfolder and returns. Uploads and a download then go through the
 * transfer panel while the site's file filter holds back matching files. The static helpers names,
 * waitFor and entry read a pane's table model on the event thread, and SftpSiteTest reuses them.
 * waitFor has no limit of its own, so the test's timeout bounds it. Each transfer is awaited by
 * watching the MainWindow table gain a row, and the dialog shown afterwards is then disposed.
 */
package com.elrorio.ftpapplet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.table.MainWindow;
import com.elrorio.ftpapplet.transfer.AppState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.StandardProtocolServer;

public class StandardSiteTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final JFrame frame = new JFrame();

    @After
    public void close() {
        frame.dispose();
    }

    /** The names of a pane's rows. */
    static List<String> names(TableModel model) throws Exception {
        List<String> names = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < model.getRowCount(); i++) {
                // Column 1 holds the FileEntry. Row 0's name is empty, as every expected list
                // shows.
                names.add(((FileEntry) model.getValueAt(i, 1)).getName());
            }
        });
        return names;
    }

    static void waitFor(TableModel model, List<String> expected) throws Exception {
        // The whole ordered list must match, so an extra row or a different order keeps it
        // waiting.
        while (!names(model).equals(expected)) {
            Thread.sleep(50);
        }
    }

    static FileEntry entry(DirectoryView view, int row) throws Exception {
        FileEntry[] entry = new FileEntry[1];
        SwingUtilities.invokeAndWait(() -> entry[0] = (FileEntry) view.getTableModel().getValueAt(row, 1));
        return entry[0];
    }

    // a site of the standard protocol with its file filter: the remote pane lists and opens folders, and a file
    // of the local pane that the filter keeps back goes through the transfer panel without reaching the server;
    // a selected folder goes up and comes down whole (on the site's 3 connections), less the filtered file
    @Test(timeout = 30000)
    public void aStandardSiteListsMovesFoldersWholeAndKeepsBackTheFilteredUpload() throws Exception {
        File served = tmp.newFolder();
        File local = tmp.newFolder();
        // d.iso matches the *.iso pattern, and its upload is expected never to reach the server.
        Files.write(new File(local, "d.iso").toPath(), new byte[10]);
        new File(served, "sub").mkdir();
        Files.write(new File(served, "a.txt").toPath(), new byte[3]);
        Files.write(new File(served, "sub/b.txt").toPath(), new byte[1]);
        StandardProtocolServer server = new StandardProtocolServer(0, served, "user", "pw", null, false);
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(AppState.STANDARD);
        site.setHost("127.0.0.1");
        site.setPort(server.getPort());
        site.setUsername("user");
        site.setPassword("pw");
        site.setFileFilterEnabled(true);
        site.setFileFilterSize("5");
        site.setFileFilterPatterns("*.iso");
        // Three connections for this site; the folder transfers below run with this setting.
        site.setMaxConnections(3);
        FtpAppletController controller = new FtpAppletController();
        // Also stored in the static AppState.controller field, so code that reads that field finds
        // this test's controller.
        AppState.controller = controller;
        controller.setParentContainer(frame);
        TextResources texts = new TextResources(null, controller, false);
        controller.setTextResources(texts);
        controller.setConnectionSettings(site);
        controller.setRemoteStatusBar(new StatusBar(false, controller));
        controller.applySettings(new SessionSettings(new Hashtable()));
        DirectoryView[] view = new DirectoryView[1];
        FileTablePanel[] pane = new FileTablePanel[1];
        MainWindow[] window = new MainWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            view[0] = new DirectoryView(controller, texts);
            pane[0] = new FileTablePanel(controller, texts);
            window[0] = new MainWindow(controller);
            controller.setMainWindow(window[0]);
            JPanel all = new JPanel(new java.awt.GridLayout(3, 1));
            all.add(pane[0]);
            all.add(view[0]);
            all.add(window[0]);
            frame.add(all);
            frame.pack();
            frame.setVisible(true);
        });
        controller.connect();
        controller.refreshRemoteView();
        waitFor(view[0].getTableModel(), Arrays.asList("", "sub", "a.txt"));
        // Row 1 is sub. Opening it lists only the empty row and b.txt.
        controller.openRemoteFolder(entry(view[0], 1));
        waitFor(view[0].getTableModel(), Arrays.asList("", "b.txt"));
        // Opening row 0, the empty-named entry, returns the pane to the root listing.
        controller.openRemoteFolder(entry(view[0], 0));
        waitFor(view[0].getTableModel(), Arrays.asList("", "sub", "a.txt"));

        controller.openLocalDirectory(local, true);
        waitFor(pane[0].getTableModel(), Arrays.asList("", "d.iso"));
        SwingUtilities.invokeAndWait(() -> {
            pane[0].getTable().setRowSelectionInterval(1, 1);
            controller.primaryAction();
        });
        TableModel done = window[0].getTable().getModel();
        // A row appears for the held-back upload too, so the wait ends without the file being
        // sent.
        while (done.getRowCount() < 1) {
            Thread.sleep(50);
        }
        assertFalse(new File(served, "d.iso").exists());
        DialogsTest.waitFor(JDialog.class).dispose();

        new File(local, "up/x").mkdirs();
        // Each file holds its own path as bytes, so the content read back on the server shows
        // which file arrived.
        for (String name : new String[] {"up/c.txt", "up/x/d.txt", "up/x/e.iso"}) {
            Files.write(new File(local, name).toPath(), name.getBytes());
        }
        controller.openLocalDirectory(local, true);
        waitFor(pane[0].getTableModel(), Arrays.asList("", "up", "d.iso"));
        SwingUtilities.invokeAndWait(() -> {
            pane[0].getTable().setRowSelectionInterval(1, 1);
            controller.primaryAction();
        });
        while (done.getRowCount() < 2) {
            Thread.sleep(50);
        }
        DialogsTest.waitFor(JDialog.class).dispose();
        assertArrayEquals("up/x/d.txt".getBytes(), Files.readAllBytes(new File(served, "up/x/d.txt").toPath()));
        assertTrue(new File(served, "up/c.txt").isFile());
        // e.iso sits inside the uploaded folder but matches the filter, so it must be missing on
        // the server.
        assertFalse(new File(served, "up/x/e.iso").exists());

        SwingUtilities.invokeAndWait(() -> {
            // Row 1 of the remote pane is expected to be sub; downloading it must recreate
            // sub/b.txt locally with its single zero byte.
            view[0].getTable().setRowSelectionInterval(1, 1);
            controller.primaryActionAlt();
        });
        while (done.getRowCount() < 3) {
            Thread.sleep(50);
        }
        DialogsTest.waitFor(JDialog.class).dispose();
        assertArrayEquals(new byte[1], Files.readAllBytes(new File(local, "sub/b.txt").toPath()));
        // Closed only after every assert passes; a failed assert skips this.
        server.close();
    }
}
