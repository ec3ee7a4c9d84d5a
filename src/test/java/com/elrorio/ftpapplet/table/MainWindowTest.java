package com.elrorio.ftpapplet.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.elrorio.filetransfer.FtpTestServer;
import com.elrorio.ftpapplet.FileTablePanel;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.SessionSettings;
import com.elrorio.ftpapplet.StatusBar;
import com.elrorio.ftpapplet.TextResources;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.transfer.AppState;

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

    private static int rows(TableModel model) throws Exception {
        int[] n = new int[1];
        SwingUtilities.invokeAndWait(() -> n[0] = model.getRowCount());
        return n[0];
    }

    // the local pane's upload of two files to the FTP test server: the rows show their progress
    // and land in the finished list; the second, cancelled from its popup, leaves the queue unsent
    @Test(timeout = 60000)
    public void uploadRowsLandInTheFinishedListAndCancelTakesOneOut() throws Exception {
        File home = tmp.newFolder();
        File local = tmp.newFolder();
        byte[] data = new byte[300000];
        new Random(1).nextBytes(data);
        Files.write(new File(local, "a.bin").toPath(), data);
        Files.write(new File(local, "b.bin").toPath(), data);
        server = new FtpTestServer(home, null, false);
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(AppState.FTP);
        site.setHost("127.0.0.1");
        site.setPort(server.port);
        site.setUsername(FtpTestServer.USER);
        site.setPassword(FtpTestServer.PASSWORD);
        site.setPassive(true);
        site.setBinaryMode(true);
        FtpAppletController controller = new FtpAppletController();
        controller.setParentContainer(frame);
        controller.setRemoteStatusBar(new StatusBar(false, controller));
        controller.setConnectionSettings(site);
        controller.applySettings(new SessionSettings(new Hashtable()));
        TextResources texts = new TextResources(null, controller, false);
        controller.setTextResources(texts);
        FileTablePanel[] pane = new FileTablePanel[1];
        MainWindow[] window = new MainWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new FileTablePanel(controller, texts);
            window[0] = new MainWindow(controller);
            controller.setMainWindow(window[0]);
            JPanel all = new JPanel(new java.awt.GridLayout(2, 1));
            all.add(pane[0]);
            all.add(window[0]);
            frame.add(all);
            frame.pack();
            frame.setVisible(true);
        });
        controller.connect();
        controller.openLocalDirectory(local, true);
        while (rows(pane[0].getTableModel()) < 3) {
            Thread.sleep(50);
        }
        JobTableModel jobs = window[0].getJobModel();
        jobs.addTableModelListener(e -> {
            // the second row is cancelled while it waits for the first
            if (jobs.getRowCount() == 2 && !jobs.getRow(1).getTask().isFinished()) {
                ItemPopupMenu popup = new ItemPopupMenu(controller, jobs);
                popup.setTask(jobs.getRow(1).getTask());
                new TransferActionListener(jobs, popup).actionPerformed(
                        new ActionEvent(popup, 0, ItemPopupMenu.CANCEL_COMMAND));
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            pane[0].getTable().setRowSelectionInterval(1, 2);
            controller.primaryAction();
        });
        ItemTableModel done = (ItemTableModel) window[0].getTable().getModel();
        while (rows(done) < 2 || rows(jobs) > 0) {
            Thread.sleep(50);
        }
        TransferTask sent = done.getRow(1).getTask();
        assertEquals(new File(local, "a.bin").getAbsolutePath(), sent.getPath());
        assertEquals(100, sent.getProgressPercent());
        assertArrayEquals(data, Files.readAllBytes(new File(home, "a.bin").toPath()));
        assertEquals(new File(local, "b.bin").getAbsolutePath(), done.getRow(0).getTask().getPath());
        assertFalse(new File(home, "b.bin").exists());
    }
}
