/*
 * Drives a DirectoryView against a local WebDAV test server through an FtpAppletController wired
 * by hand: parent frame, texts, site, remote status bar and empty session settings. The test
 * connects, waits for the root listing, opens the folder sub through row 1 and comes back through
 * row 0, checking the table's names after each step. The frame and the server are closed after
 * each test.
 */
package com.elrorio.ftpapplet;

import static com.elrorio.ftpapplet.StandardSiteTest.entry;
import static com.elrorio.ftpapplet.StandardSiteTest.waitFor;

import com.elrorio.filetransfer.WebDavServer;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.transfer.AppState;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class WebDavSiteTest {
    /**
     * Shared by the test and close; close stops server without a null check, so it counts on the
     * test having created the server.
     */
    private final JFrame frame = new JFrame();
    private WebDavServer server;

    @After
    public void close() throws Exception {
        frame.dispose();
        server.stop();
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
        // Published as AppState.controller, the static field through which other code in these
        // tests reaches the controller.
        AppState.controller = controller;
        controller.setParentContainer(frame);
        TextResources texts = new TextResources(null, controller, false);
        controller.setTextResources(texts);
        controller.setConnectionSettings(site);
        controller.setRemoteStatusBar(new StatusBar(false, controller));
        // An empty Hashtable gives session settings with no entries.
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
        // The root lists an empty-named row, then the folder sub, then the file a.txt, so row 1 is
        // sub.
        waitFor(view[0].getTableModel(), Arrays.asList("", "sub", "a.txt"));
        controller.openRemoteFolder(entry(view[0], 1));
        waitFor(view[0].getTableModel(), Arrays.asList("", "b.txt"));
        // Row 0 is the empty-named row; opening it brings back the root listing.
        controller.openRemoteFolder(entry(view[0], 0));
        waitFor(view[0].getTableModel(), Arrays.asList("", "sub", "a.txt"));
    }
}
