package com.elrorio.ftpapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.filetransfer.FtpTestServer;
import com.elrorio.ftpapplet.menu.SettingsMenuItem;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.sites.SiteDialog;
import com.elrorio.ftpapplet.sites.SiteRepository;
import com.elrorio.ftpapplet.transfer.AppState;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/** The site list as the File menu opens it: the tree, the form and the buttons add, save, cancel, delete, connect. */
public class SiteListTest {

    private final FtpAppletController controller = new FtpAppletController();
    private final Preferences store = Preferences.userRoot().node("sitelisttest" + System.nanoTime());
    private SiteDialog dialog;
    private ConnectionSettingsPanel form;

    @After
    public void closeAll() throws Exception {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        store.removeNode();
    }

    private void setUp() throws Exception {
        controller.setParentContainer(new JFrame());
        controller.applySettings(new SessionSettings(new Hashtable()));
        controller.setTextResources(new TextResources(null, controller, false));
        controller.setRemoteStatusBar(new StatusBar(false, controller));
        controller.setConnectionTask(new SiteRepository(store));
    }

    private void open() throws Exception {
        setUp();
        SwingUtilities.invokeAndWait(() -> new SettingsMenuItem(null, controller, "").refresh());
        for (Window w : Window.getWindows()) {
            if (w instanceof SiteDialog && w.isShowing()) {
                dialog = (SiteDialog) w;
            }
        }
        form = (ConnectionSettingsPanel) part(BorderLayout.CENTER);
    }

    private Component part(String position) {
        return ((BorderLayout) dialog.getContentPane().getLayout()).getLayoutComponent(position);
    }

    // the buttons by position: add, save, cancel, delete, connect
    private void click(int button) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((JButton) ((Container) part(BorderLayout.SOUTH)).getComponent(button)).doClick());
    }

    // the connection tab's rows by position: host (1), port (2), user (4), password (7), protocol (10)
    private Component row(int index) {
        return ConnectionSettingsPanel.getMaxEntriesField(form).getParent().getComponent(index);
    }

    private void fill(String host, String port, String user, String password, int protocol) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox) row(10)).setSelectedIndex(protocol);
            ((JTextField) row(1)).setText(host);
            ((JTextField) row(2)).setText(port);
            ((JTextField) row(4)).setText(user);
            ((JTextField) row(7)).setText(password);
        });
    }

    private ConnectionSettings reopened(int count) throws Exception {
        ConnectionSettings root = new SiteRepository(store).getRoot();
        assertEquals(count, root.getChildCount());
        return count == 0 ? null : (ConnectionSettings) root.getChildAt(0);
    }

    @Test(timeout = 30000)
    public void addSaveReopenSwitchAndDelete() throws Exception {
        open();
        click(0);
        fill("ftp.example", "2121", "anne", "pw", 0);
        click(1);
        ConnectionSettings site = reopened(1);
        assertEquals("ftp.example", site.getHost());
        assertEquals(2121, site.getPort());
        assertEquals("anne", site.getUsername());
        assertEquals("pw", site.getPassword());
        assertEquals(AppState.FTP, site.getProtocol());

        // the proxy panel (second tab): host (1), port (2), type (4, the first is none)
        SwingUtilities.invokeAndWait(() -> {
            Container proxy = (Container) ConnectionSettingsPanel.getProxyAuthPanel(form).getParent().getComponent(6);
            ((JComboBox) proxy.getComponent(4)).setSelectedIndex(2);
            ((JTextField) proxy.getComponent(1)).setText("proxy.example");
            ((JTextField) proxy.getComponent(2)).setText("3128");
        });
        click(1);
        site = reopened(1);
        assertTrue(site.isProxyEnabled());
        assertEquals("2", site.getSecurityType());
        assertEquals("proxy.example", site.getProxyHost());
        assertEquals(3128, site.getProxyPort());

        assertTrue(ConnectionSettingsPanel.getAnonymousCheckBox(form).isVisible());
        assertFalse(ConnectionSettingsPanel.getProxyAuthPanel(form).isVisible());
        fill("sftp.example", "x", "anne", "pw", 3);
        assertFalse(ConnectionSettingsPanel.getAnonymousCheckBox(form).isVisible());
        assertTrue(ConnectionSettingsPanel.getProxyAuthPanel(form).isVisible());
        click(1);
        site = reopened(1);
        assertEquals(AppState.SFTP, site.getProtocol());
        assertEquals(0, site.getPort());

        click(3);
        reopened(0);
    }

    @Test(timeout = 30000)
    public void connectToTheSavedSiteReachesTheServer() throws Exception {
        FtpTestServer server = new FtpTestServer(Files.createTempDirectory("site").toFile(), null, false);
        try {
            open();
            click(0);
            fill("127.0.0.1", String.valueOf(server.port), FtpTestServer.USER, FtpTestServer.PASSWORD, 0);
            click(1);
            click(4);
            while (controller.getTransfer() == null || !controller.getTransfer().isOpen()) {
                Thread.sleep(50);
            }
            assertEquals(server.port, controller.getConnectionSettings().getPort());
            assertFalse(dialog.isDisplayable());
            controller.disconnect();
        } finally {
            server.stop();
        }
    }

    @Test(timeout = 30000)
    public void withoutTheProtocolChoiceTheSiteKeepsItsProtocol() throws Exception {
        setUp();
        ConnectionSettings root = new ConnectionSettings();
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(AppState.SFTP);
        root.add(site);
        SwingUtilities.invokeAndWait(() -> {
            form = new ConnectionSettingsPanel(controller, false, null, 400);
            form.setSiteRepository((SiteRepository) controller.getConnectionTask());
            form.getTreeSelectionListener().valueChanged(new TreeSelectionEvent(root, new TreePath(site.getPath()), true, null, null));
            form.storeSettings();
        });
        assertFalse(row(10).isVisible());
        assertEquals(AppState.SFTP, site.getProtocol());
    }
}
