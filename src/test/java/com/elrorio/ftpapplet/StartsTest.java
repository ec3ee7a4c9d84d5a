/*
 * Checks that both ways of starting the program, the desktop main method and the applet's init and
 * start inside a host frame, build one file table panel, one directory view and one main window.
 * The applet test then lengthens the text of a label beside a browse button and checks that the
 * button keeps its width and stays inside its parent. Finally it connects the controller held in
 * AppState to a local FTP test server and waits for the applet's remote pane to list the site's
 * one file. After each test every open window is disposed, so frames and dialogs from one test
 * don't carry over into the next.
 */
package com.elrorio.ftpapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.elrorio.filetransfer.FtpTestServer;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.table.MainWindow;
import com.elrorio.ftpapplet.transfer.AppState;

public class StartsTest {

    @After
    public void closeAll() {
        // Window.getWindows also reaches frames the test holds no reference to, such as the one
        // AppFrame.main opens.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    private static void assertPanes(Container root) {
        // DialogsTest.find collects the components of a class under the root, so a start path that
        // added a pane twice, or not at all, fails here.
        assertEquals(1, DialogsTest.find(root, FileTablePanel.class).size());
        assertEquals(1, DialogsTest.find(root, DirectoryView.class).size());
        assertEquals(1, DialogsTest.find(root, MainWindow.class).size());
    }

    @Test(timeout = 30000)
    public void desktopMainOpensTheWindow() throws Exception {
        // main runs on the event thread, and waitFor then polls for the frame, since it may only
        // show up after this call returns.
        SwingUtilities.invokeAndWait(() -> AppFrame.main(new String[0]));
        AppFrame frame = (AppFrame) DialogsTest.waitFor(AppFrame.class);
        assertPanes(frame.getContentPane());
    }

    @Test(timeout = 30000)
    public void appletInitAndStartBuildTheSamePanes() throws Exception {
        FtpApplet applet = new FtpApplet();
        URL base = getClass().getResource("/");
        // The stub returns null for every parameter and for the context, so init runs as if the
        // page gave no parameters; both bases point to the root of the test classpath.
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }
            public URL getDocumentBase() {
                return base;
            }
            public URL getCodeBase() {
                return base;
            }
            public String getParameter(String name) {
                return null;
            }
            public AppletContext getAppletContext() {
                return null;
            }
            public void appletResize(int width, int height) {
            }
        });
        JFrame host = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            host.add(applet);
            applet.init();
            applet.start();
            host.pack();
            host.setVisible(true);
        });
        assertPanes(applet.getContentPane());
        // with a path longer than its field, the button beside it keeps its width inside the pane
        BrowseButton button = DialogsTest.find(applet.getContentPane(), BrowseButton.class).get(1);
        SwingUtilities.invokeAndWait(() -> {
            host.setSize(900, 600);
            ((LabelComponent) button.getParent().getComponent(0)).setText(String.join("/", Collections.nCopies(40, "folder")));
            host.validate();
        });
        // The button stays 16 pixels wide and its right edge stays within the parent, so the long
        // label does not push it out.
        assertEquals(16, button.getWidth());
        assertTrue(button.getX() + button.getWidth() <= button.getParent().getWidth());

        // the applet's remote pane lists a site (the applet has no session settings of the desktop start)
        File home = Files.createTempDirectory("site").toFile();
        Files.write(new File(home, "a.txt").toPath(), new byte[1]);
        FtpTestServer server = new FtpTestServer(home, null, false);
        try {
            ConnectionSettings site = DirectoryViewTest.ftpSite(server);
            // The site goes to AppState.controller, the controller the applet's panes work with,
            // as the applet has no session settings of its own.
            AppState.controller.setConnectionSettings(site);
            AppState.controller.connect();
            AppState.controller.refreshRemoteView();
            // The listing is expected as an empty-named first row followed by a.txt, the one file
            // written into the site's folder.
            StandardSiteTest.waitFor(DialogsTest.find(applet.getContentPane(), DirectoryView.class).get(0).getTableModel(),
                    Arrays.asList("", "a.txt"));
            AppState.controller.disconnect();
        } finally {
            // The server stops in finally, so it is also shut down when waitFor times out or an
            // assertion fails.
            server.stop();
        }
    }
}
