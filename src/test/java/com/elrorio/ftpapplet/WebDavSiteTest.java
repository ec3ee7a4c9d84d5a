package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.WebDavServer;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.transfer.AppState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class WebDavSiteTest {
    private final JFrame frame = new JFrame();
    private WebDavServer server;

    @After
    public void close() throws Exception {
        frame.dispose();
        server.stop();
    }

    private static List<String> names(DirectoryView view) throws Exception {
        List<String> names = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < view.getTableModel().getRowCount(); i++) {
                names.add(((FileEntry) view.getTableModel().getValueAt(i, 1)).getName());
            }
        });
        return names;
    }

    private static void waitFor(DirectoryView view, List<String> expected) throws Exception {
        while (!names(view).equals(expected)) {
            Thread.sleep(50);
        }
    }

    private static FileEntry entry(DirectoryView view, int row) throws Exception {
        FileEntry[] entry = new FileEntry[1];
        SwingUtilities.invokeAndWait(() -> entry[0] = (FileEntry) view.getTableModel().getValueAt(row, 1));
        return entry[0];
    }

    @Test(timeout = 20000)
    public void theRemotePaneListsAWebDavSiteAndOpensItsFolders() throws Exception {
        server = new WebDavServer();
        new File(server.root, "sub").mkdir();
        Files.write(new File(server.root, "a.txt").toPath(), new byte[3]);
        Files.write(new File(server.root, "sub/b.txt").toPath(), new byte[1]);
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(AppState.WEBDAV);
        site.setHost(server.url());
        site.setUsername("u");
        site.setPassword("p");
        FtpAppletController controller = new FtpAppletController();
        AppState.controller = controller;
        controller.setParentContainer(frame);
        TextResources texts = new TextResources(null, controller, false);
        controller.setTextResources(texts);
        controller.setConnectionSettings(site);
        controller.setRemoteStatusBar(new StatusBar(false, controller));
        controller.applySettings(new SessionSettings(new java.util.Hashtable()));
        DirectoryView[] view = new DirectoryView[1];
        SwingUtilities.invokeAndWait(() -> {
            view[0] = new DirectoryView(controller, texts);
            frame.add(view[0]);
            frame.pack();
            frame.setVisible(true);
        });
        controller.connect();
        controller.refreshRemoteView();
        waitFor(view[0], Arrays.asList("", "sub", "a.txt"));
        controller.openRemoteFolder(entry(view[0], 1));
        waitFor(view[0], Arrays.asList("", "b.txt"));
        controller.openRemoteFolder(entry(view[0], 0));
        waitFor(view[0], Arrays.asList("", "sub", "a.txt"));
    }
}
