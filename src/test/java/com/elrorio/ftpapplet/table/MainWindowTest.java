/*
 * Tests the transfer window, with its running and finished tables and its log, against a local FTP
 * test server. open builds a controller, a local pane, a remote pane and a MainWindow inside one
 * frame without logging in, and connect adds the login; the panes, the controller and the server
 * are kept in fields that each test reads. Tests pick rows on the event thread, start transfers
 * through the controller's primary actions, then poll row counts until the queue settles. They
 * close the message boxes the transfers raise and check the files on both sides byte for byte.
 * Rows are cancelled through an ItemPopupMenu and a TransferActionListener, as the popup would do.
 */
package com.elrorio.ftpapplet.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.elrorio.filetransfer.FtpTestServer;
import com.elrorio.ftpapplet.ConfirmDialog2;
import com.elrorio.ftpapplet.DialogsTest;
import com.elrorio.ftpapplet.DirectoryView;
import com.elrorio.ftpapplet.DirectoryViewTest;
import com.elrorio.ftpapplet.ErrorDialogs;
import com.elrorio.ftpapplet.FileTablePanel;
import com.elrorio.ftpapplet.LabelComponent;
import com.elrorio.ftpapplet.OkButton;
import com.elrorio.ftpapplet.PathHolder;
import com.elrorio.ftpapplet.TransferWorker;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.SessionSettings;
import com.elrorio.ftpapplet.StatusBar;
import com.elrorio.ftpapplet.TextResources;
import com.elrorio.ftpapplet.settings.ConnectionSettings;

public class MainWindowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final JFrame frame = new JFrame();
    private FtpTestServer server;

    @After
    public void close() {
        frame.dispose();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * getRowCount is read on the event thread through invokeAndWait, the thread the table models
     * are changed on; the one-element array carries the count out of the lambda.
     */
    private static int rows(TableModel model) throws Exception {
        int[] n = new int[1];
        SwingUtilities.invokeAndWait(() -> n[0] = model.getRowCount());
        return n[0];
    }

    /**
     * Set by open and used by every test that calls it; logIsCopiedAndCleared builds its own
     * controller and window instead.
     */
    private FtpAppletController controller;
    private FileTablePanel pane;
    private DirectoryView remote;
    private MainWindow window;

    // the window's panes on a session to the FTP test server: local pane, remote pane, transfer panel
    private void connect(File home) throws Exception {
        open(home);
        controller.connect();
    }

    /**
     * Builds the session without logging in, so a test can first run an action against a
     * disconnected controller.
     */
    private void open(File home) throws Exception {
        server = new FtpTestServer(home, null, false);
        ConnectionSettings site = DirectoryViewTest.ftpSite(server);
        // Binary mode keeps the random bytes unchanged, which the tests check byte for byte.
        site.setBinaryMode(true);
        controller = new FtpAppletController();
        controller.setParentContainer(frame);
        controller.setRemoteStatusBar(new StatusBar(false, controller));
        controller.setConnectionSettings(site);
        controller.applySettings(new SessionSettings(new Hashtable()));
        TextResources texts = new TextResources(null, controller, false);
        controller.setTextResources(texts);
        SwingUtilities.invokeAndWait(() -> {
            pane = new FileTablePanel(controller, texts);
            window = new MainWindow(controller);
            // Registered with the controller, so transfers it starts show up in the window's job
            // and finished tables that the tests read.
            controller.setMainWindow(window);
            remote = new DirectoryView(controller, texts);
            // Four rows: a LabelComponent, the local pane, the remote pane and the transfer
            // window.
            JPanel all = new JPanel(new java.awt.GridLayout(4, 1));
            all.add(new LabelComponent(controller, frame, true));
            all.add(pane);
            all.add(remote);
            all.add(window);
            frame.add(all);
            frame.pack();
            frame.setVisible(true);
        });
    }

    // the text of the message box that shows, which is closed
    private static Object warningText() throws Exception {
        // Waits for the next dialog and disposes it so it blocks nothing further, then reads the
        // message of the option pane still inside it.
        JDialog dialog = (JDialog) DialogsTest.waitFor(JDialog.class);
        dialog.dispose();
        return DialogsTest.find(dialog.getContentPane(), JOptionPane.class).get(0).getMessage();
    }

    // before a connect, an upload shows the warning of a failed connect and queues nothing; after Disconnect,
    // the local pane's upload of two files logs in again: the rows show their progress
    // and land in the finished list; the second, cancelled from its popup, leaves the queue unsent;
    // the end of the transfers is told in a message box (BusyDialogs), closed here
    @Test(timeout = 60000)
    public void uploadRowsLandInTheFinishedListAndCancelTakesOneOut() throws Exception {
        File home = tmp.newFolder();
        File local = tmp.newFolder();
        byte[] data = new byte[300000];
        new Random(1).nextBytes(data);
        Files.write(new File(local, "a.bin").toPath(), data);
        Files.write(new File(local, "b.bin").toPath(), data);
        open(home);
        // invokeLater leaves the test thread free to find and close the box that the action shows.
        SwingUtilities.invokeLater(controller::primaryAction);
        Object shown = warningText();
        SwingUtilities.invokeLater(() -> ErrorDialogs.showError(controller));
        // ErrorDialogs.showError shows the same message, so the first box was the warning of a
        // failed connect.
        assertEquals(warningText(), shown);
        assertEquals(0, rows(window.getJobModel()));
        controller.connect();
        // Connecting and then disconnecting makes the coming upload log in again.
        controller.disconnectAction();
        controller.openLocalDirectory(local, true);
        // Three rows are the pane's first row plus a.bin and b.bin; the listing fills after
        // openLocalDirectory returns, so the count is polled.
        while (rows(pane.getTableModel()) < 3) {
            Thread.sleep(50);
        }
        JobTableModel jobs = window.getJobModel();
        jobs.addTableModelListener(e -> {
            // the second row is cancelled while it waits for the first
            if (jobs.getRowCount() == 2 && !jobs.getRow(1).getTask().isFinished()) {
                // The popup acts on the task given by setTask; sending CANCEL_COMMAND through a
                // TransferActionListener cancels that task as a click in the popup would.
                ItemPopupMenu popup = new ItemPopupMenu(controller, jobs);
                popup.setTask(jobs.getRow(1).getTask());
                new TransferActionListener(jobs, popup).actionPerformed(
                        new ActionEvent(popup, 0, ItemPopupMenu.CANCEL_COMMAND));
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            // Rows 1 to 2 select a.bin and b.bin and leave out row 0.
            pane.getTable().setRowSelectionInterval(1, 2);
            controller.primaryAction();
        });
        ItemTableModel done = (ItemTableModel) window.getTable().getModel();
        // Done only when both rows have reached the finished list and none is left running.
        while (rows(done) < 2 || rows(jobs) > 0) {
            Thread.sleep(50);
        }
        // a.bin, which ended first, sits at index 1 and the cancelled b.bin at index 0, so the
        // finished list puts its latest row on top.
        TransferTask sent = done.getRow(1).getTask();
        assertEquals(new File(local, "a.bin").getAbsolutePath(), sent.getPath());
        assertEquals(100, sent.getProgressPercent());
        assertArrayEquals(data, Files.readAllBytes(new File(home, "a.bin").toPath()));
        assertEquals(new File(local, "b.bin").getAbsolutePath(), done.getRow(0).getTask().getPath());
        // b.bin was cancelled while it waited, so it never reaches the server.
        assertFalse(new File(home, "b.bin").exists());
        // The box that tells the end of the transfers.
        DialogsTest.waitFor(JDialog.class).dispose();
    }

    // a folder with a sub-folder and two files go up in one queue: the folder into a remote folder of its own
    // name; the queue runs without a click and tells its end in one message box; each row ends at 100 %
    @Test(timeout = 60000)
    public void aFolderAndTwoFilesGoUpInOneQueueWithOneNoticeAtItsEnd() throws Exception {
        File home = tmp.newFolder();
        File local = tmp.newFolder();
        new File(local, "up/sub").mkdirs();
        String[] names = {"a.bin", "b.bin", "up/c.bin", "up/sub/d.bin"};
        for (String name : names) {
            Files.write(new File(local, name).toPath(), name.getBytes());
        }
        connect(home);
        controller.openLocalDirectory(local, true);
        // Four rows are the pane's first row plus a.bin, b.bin and the folder up.
        while (rows(pane.getTableModel()) < 4) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> {
            // Rows 1 to 3 select both files and the folder.
            pane.getTable().setRowSelectionInterval(1, 3);
            controller.primaryAction();
        });
        // Three finished rows, one for each selected item; the folder with its sub-folder counts
        // as one row.
        while (rows(window.getTable().getModel()) < 3) {
            Thread.sleep(50);
        }
        DialogsTest.waitFor(JDialog.class).dispose();
        for (String name : names) {
            // Each file holds its own path as content, so a nested file written to the wrong place
            // or with the wrong data fails here.
            assertArrayEquals(name.getBytes(), Files.readAllBytes(new File(home, name).toPath()));
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(100, ((ItemTableModel) window.getTable().getModel()).getRow(i).getTask().getProgressPercent());
        }
    }

    // after Disconnect, the remote pane's download of a file over a shorter one in the local pane's folder logs
    // in again: after OK to the overwrite question the local file is the remote one
    @Test(timeout = 60000)
    public void downloadArrivesInTheLocalFolder() throws Exception {
        File home = tmp.newFolder();
        File local = tmp.newFolder();
        byte[] data = new byte[200000];
        new Random(2).nextBytes(data);
        Files.write(new File(home, "c.bin").toPath(), data);
        // The local copy is 1000 zero bytes, so downloading the 200000-byte c.bin over it asks
        // whether to overwrite.
        Files.write(new File(local, "c.bin").toPath(), new byte[1000]);
        connect(home);
        controller.openLocalDirectory(local, true);
        controller.refreshRemoteView();
        // Two rows: the pane's first row plus c.bin.
        while (rows(remote.getTableModel()) < 2) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> remote.getTable().setRowSelectionInterval(1, 1));
        controller.disconnectAction();
        // invokeLater, since the overwrite question shows while the action runs and the test
        // thread has to answer it.
        SwingUtilities.invokeLater(controller::primaryActionAlt);
        ConfirmDialog2 confirm = (ConfirmDialog2) DialogsTest.waitFor(ConfirmDialog2.class);
        SwingUtilities.invokeAndWait(() -> DialogsTest.find(confirm.getContentPane(), OkButton.class).get(0).doClick());
        ItemTableModel done = (ItemTableModel) window.getTable().getModel();
        while (rows(done) < 1) {
            Thread.sleep(50);
        }
        assertArrayEquals(data, Files.readAllBytes(new File(local, "c.bin").toPath()));
        DialogsTest.waitFor(JDialog.class).dispose();
    }

    // cancel all from the running list's popup, with a folder's queue and a second queue of two files that wait:
    // both files leave the running list for the finished one
    @Test(timeout = 30000)
    public void cancelAllTakesTheWaitingRowsOfEveryQueue() throws Exception {
        File local = tmp.newFolder();
        new File(local, "up").mkdir();
        open(tmp.newFolder());
        JobTableModel jobs = window.getJobModel();
        // Both workers get empty vectors; only their ids are used here, to put the three rows into
        // two queues.
        TransferWorker first = new TransferWorker(controller, new Vector(), null);
        TransferWorker second = new TransferWorker(controller, new Vector(), null);
        SwingUtilities.invokeAndWait(() -> {
            for (String name : new String[] {"up", "a.bin", "b.bin"}) {
                PathHolder file = new PathHolder();
                file.setFile(new File(local, name));
                TransferWorker worker = name.equals("up") ? first : second;
                // The boolean is true only for up, so up is the folder row on the first worker and
                // a.bin and b.bin wait on the second.
                jobs.addItem(new TransferEntry(worker.getId(), new LocalTransferTask(file, name.equals("up"),
                        new TempFilePrintStream(), controller, worker)));
            }
            ItemPopupMenu popup = new ItemPopupMenu(controller, jobs);
            new TransferActionListener(jobs, popup).actionPerformed(
                    new ActionEvent(popup, 0, ItemPopupMenu.CANCEL_ALL_COMMAND));
        });
        // One running row is left, the folder up; the two files moved to the finished table.
        assertEquals(1, rows(jobs));
        assertEquals(2, rows(window.getTable().getModel()));
    }

    // the log shows what the controller logs; its popup copies and clears it
    @Test(timeout = 20000)
    public void logIsCopiedAndCleared() throws Exception {
        FtpAppletController c = new FtpAppletController();
        c.setTextResources(new TextResources(null, c, false));
        MainWindow[] w = new MainWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            w[0] = new MainWindow(c);
            c.setMainWindow(w[0]);
            frame.add(w[0]);
            frame.pack();
            frame.setVisible(true);
        });
        // The log area fills after log returns, so its text is polled.
        c.log("line");
        JTextArea area = DialogsTest.find(w[0], JTextArea.class).get(0);
        while (!area.getText().contains("line")) {
            Thread.sleep(20);
        }
        // A right-button mouse release on the area; the window opens its popup from this event.
        SwingUtilities.invokeAndWait(() -> area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, 0,
                InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON3)));
        JPopupMenu popup = MainWindow.getPopup(w[0]);
        assertTrue(popup.isVisible());
        // Item 0 copies the log to the system clipboard and item 1 clears it.
        SwingUtilities.invokeAndWait(() -> ((JMenuItem) popup.getComponent(0)).doClick());
        // trim drops the whitespace around the logged line.
        assertEquals("line", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor).toString().trim());
        SwingUtilities.invokeAndWait(() -> ((JMenuItem) popup.getComponent(1)).doClick());
        assertEquals("", area.getText());
    }
}
