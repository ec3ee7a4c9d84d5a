/*
 * Drives the site list dialog that SettingsMenuItem.refresh opens, finding its parts by layout
 * position: the form at CENTER of the content pane, the buttons at SOUTH, and the form's rows by
 * index within the parent of the max entries field. Saved sites are checked through a new
 * SiteRepository on the test's own Preferences node, so each check sees what was stored rather
 * than what the dialog holds. setUp gives the controller a frame, session settings, texts, a
 * status bar and that repository, and open then picks the showing SiteDialog. closeAll disposes
 * every window and removes the node after each test.
 */
package com.elrorio.ftpapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.filetransfer.FtpTestServer;
import com.elrorio.filetransfer.WebDavServer;
import com.elrorio.ftpapplet.menu.SettingsMenuItem;
import com.elrorio.ftpapplet.registry.Registry;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.sites.SiteDialog;
import com.elrorio.ftpapplet.sites.SiteRepository;
import com.elrorio.ftpapplet.transfer.AppState;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/** The site list as the File menu opens it: the tree, the form and the buttons add, save, cancel, delete, connect. */
public class SiteListTest {

    /**
     * A new controller for each test instance, so no site or connection carries over between
     * tests.
     */
    private final FtpAppletController controller = new FtpAppletController();
    private final Preferences store = Preferences.userRoot().node("sitelisttest" + System.nanoTime());
    /**
     * Set by open. The last test builds its form without a dialog and leaves this unset.
     */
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
        JFrame frame = new JFrame();
        frame.setSize(900, 600);
        controller.setParentContainer(frame);
        controller.applySettings(new SessionSettings(new Hashtable()));
        controller.setTextResources(new TextResources(null, controller, false));
        controller.setRemoteStatusBar(new StatusBar(false, controller));
        controller.setConnectionTask(new SiteRepository(store));
    }

    private void open() throws Exception {
        setUp();
        // refresh runs on the event thread, and the test then looks for the dialog it showed among
        // the open windows.
        SwingUtilities.invokeAndWait(() -> new SettingsMenuItem(null, controller, "").refresh());
        // If several SiteDialogs were showing, the last one in window order would win; closeAll
        // disposing every window keeps earlier tests from leaving one behind.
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
        // doClick runs on the event thread and the test waits for it. The tests read the store
        // right after a save, relying on the save finishing inside the click.
        SwingUtilities.invokeAndWait(() -> ((JButton) ((Container) part(BorderLayout.SOUTH)).getComponent(button)).doClick());
    }

    // the connection tab's rows by position: host (1), port (2), user (4), password (7), protocol (10)
    private Component row(int index) {
        // Any row added to or moved within that panel shifts every index the tests use.
        return ConnectionSettingsPanel.getMaxEntriesField(form).getParent().getComponent(index);
    }

    private void fill(String host, String port, String user, String password, int protocol) throws Exception {
        // All five values are set in one event-thread task, with the protocol chosen before the
        // text fields.
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox) row(10)).setSelectedIndex(protocol);
            ((JTextField) row(1)).setText(host);
            ((JTextField) row(2)).setText(port);
            ((JTextField) row(4)).setText(user);
            ((JTextField) row(7)).setText(password);
        });
    }

    private ConnectionSettings reopened(int count) throws Exception {
        // A fresh repository on the same node reads back only what was stored. The count is
        // asserted, and a count of 0 gives null.
        ConnectionSettings root = new SiteRepository(store).getRoot();
        assertEquals(count, root.getChildCount());
        return count == 0 ? null : (ConnectionSettings) root.getChildAt(0);
    }

    @Test(timeout = 30000)
    public void addSaveReopenSwitchAndDelete() throws Exception {
        open();
        click(0);
        // Protocol index 0 is read back below as FTP, with the typed port 2121.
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
            // The proxy panel is the child at index 6 of the proxy auth panel's parent. Choosing
            // index 2 in its type box reads back as security type "2" with the proxy enabled.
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

        // With FTP chosen, the anonymous box shows and the proxy auth panel is hidden; choosing
        // index 3 flips both.
        assertTrue(ConnectionSettingsPanel.getAnonymousCheckBox(form).isVisible());
        assertFalse(ConnectionSettingsPanel.getProxyAuthPanel(form).isVisible());
        // The port x is not a number, and the saved site reads it back as 0.
        fill("sftp.example", "x", "anne", "pw", 3);
        assertFalse(ConnectionSettingsPanel.getAnonymousCheckBox(form).isVisible());
        assertTrue(ConnectionSettingsPanel.getProxyAuthPanel(form).isVisible());
        click(1);
        site = reopened(1);
        assertEquals(AppState.SFTP, site.getProtocol());
        assertEquals(0, site.getPort());

        // Delete removes the selected site from the store, leaving no children.
        click(3);
        reopened(0);
    }

    @Test(timeout = 30000)
    public void passwordCutAndPasteTakeTheSelectionAndSitesAfterAnSftpSiteKeepTheirSettings() throws Exception {
        open();
        click(0);
        fill("sftp.example", "22", "anne", "abab", 3);
        ClipboardPasswordField password = (ClipboardPasswordField) row(7);
        JPopupMenu popup = ClipboardPasswordField.getPopupMenu(password);
        // the popup's second item cuts the selection, its third pastes over the selection
        SwingUtilities.invokeAndWait(() -> {
            // Cutting characters 0 to 2 of "abab" leaves "ab".
            password.select(0, 2);
            ((JMenuItem) popup.getComponent(1)).doClick();
            assertEquals("ab", new String(password.getPassword()));
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("x"), null);
            password.setText("abab");
            // The text is reset to "abab". Pasting "x" over characters 2 to 4 gives "ab" followed
            // by "x", which is "abx".
            password.select(2, 4);
            ((JMenuItem) popup.getComponent(2)).doClick();
            assertEquals("abx", new String(password.getPassword()));
            // a blank clipboard has nothing to paste
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(" "), null);
            ((JMenuItem) popup.getComponent(2)).doClick();
            assertEquals("abx", new String(password.getPassword()));
        });

        // saved with the proxy box unticked, chosen again in the tree and saved again, the site keeps its password
        SwingUtilities.invokeAndWait(() -> {
            password.setText("pw");
            ((JCheckBox) ConnectionSettingsPanel.getProxyAuthPanel(form).getComponent(0)).setSelected(false);
        });
        click(1);
        // The saved node's path reselects it in the tree after the selection is cleared; a second
        // save then runs from that fresh selection.
        ConnectionSettings site = form.getSelectedNode();
        JTree tree = DialogsTest.find(dialog.getContentPane(), JTree.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            tree.clearSelection();
            tree.setSelectionPath(new TreePath(site.getPath()));
        });
        click(1);
        assertEquals("pw", reopened(1).getPassword());

        // after it, a new FTPS site keeps its client certificate
        click(0);
        fill("ftps.example", "21", "bob", "pw2", 1);
        SwingUtilities.invokeAndWait(() -> {
            ((JCheckBox) ConnectionSettingsPanel.getCertificatePathField(form).getParent().getComponent(0)).setSelected(true);
            ConnectionSettingsPanel.getCertificatePathField(form).setText("client.p12");
        });
        click(1);
        // The site added second is read back as the first child's next sibling.
        assertEquals("client.p12", ((ConnectionSettings) reopened(2).getNextSibling()).getCertificatePath());
    }

    /** A new site filled in through the form shows what is typed, and connects once saved; the certificate box starts unticked. */
    private void connects(String host, int port, String user, String password, int protocol, File certificate) throws Exception {
        open();
        click(0);
        fill(host, String.valueOf(port), user, password, protocol);
        JTextField hostField = (JTextField) row(1);
        // The host field must be wider than the host string drawn in its font; a WebDAV URL is one
        // of the hosts tested.
        assertTrue(hostField.getWidth() > hostField.getFontMetrics(hostField.getFont()).stringWidth(host));
        JCheckBox certificateBox = (JCheckBox) ConnectionSettingsPanel.getCertificatePathField(form).getParent().getComponent(0);
        // The box must start unticked on a new site, so the certificate is used only when a caller
        // passes one.
        assertFalse(certificateBox.isSelected());
        if (certificate != null) {
            SwingUtilities.invokeAndWait(() -> {
                certificateBox.doClick();
                ConnectionSettingsPanel.getCertificatePathField(form).setText(certificate.getPath());
                ConnectionSettingsPanel.getCertificatePasswordField(form).setText(FtpTestServer.STORE_PASSWORD);
            });
        }
        click(1);
        // The flag is cleared before pressing connect (button 4) and polled afterwards, because
        // connecting finishes after the click has returned.
        Registry.connected = false;
        click(4);
        while (!Registry.connected) {
            Thread.sleep(50);
        }
        // Once connected, the dialog is expected to be disposed.
        assertFalse(dialog.isDisplayable());
        // Disconnects so the next call can open the dialog and connect again with the same
        // controller.
        controller.disconnectAction();
    }

    @Test(timeout = 60000)
    public void newSitesConnectWithAndWithoutAClientCertificate() throws Exception {
        // One key store serves both TLS servers and, with STORE_PASSWORD, is also the client
        // certificate file.
        File store = FtpTestServer.keyStore(Files.createTempDirectory("keys").toFile());
        // Position 1 is clicked on the first certificate prompt, and the thread then ends, so at
        // most one prompt is answered across all three connects.
        SecurityPromptTest.answer(1);
        FtpTestServer ftps = new FtpTestServer(Files.createTempDirectory("site").toFile(), FtpTestServer.tls(store, false), false);
        FtpTestServer needsCertificate = new FtpTestServer(Files.createTempDirectory("site").toFile(), FtpTestServer.tls(store, true), false);
        WebDavServer dav = new WebDavServer();
        try {
            connects("127.0.0.1", ftps.port, FtpTestServer.USER, FtpTestServer.PASSWORD, 1, null);
            // The port typed into the form is the one the connected site keeps.
            assertEquals(ftps.port, controller.getConnectionSettings().getPort());
            // The WebDAV server is reached by its URL in the host field, with port 0 and protocol
            // index 4.
            connects(dav.url(), 0, "u", "p", 4, null);
            connects("127.0.0.1", needsCertificate.port, FtpTestServer.USER, FtpTestServer.PASSWORD, 1, store);
        } finally {
            // Stopped in finally, so a failed connect does not leave servers running.
            ftps.stop();
            needsCertificate.stop();
            dav.stop();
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
            // The panel is built directly, without the dialog, and given a selection event for a
            // site set to SFTP. storeSettings then runs while the protocol row is hidden, and the
            // site must still read SFTP.
            form = new ConnectionSettingsPanel(controller, false, null, 400);
            form.setSiteRepository((SiteRepository) controller.getConnectionTask());
            form.getTreeSelectionListener().valueChanged(new TreeSelectionEvent(root, new TreePath(site.getPath()), true, null, null));
            form.storeSettings();
        });
        assertFalse(row(10).isVisible());
        assertEquals(AppState.SFTP, site.getProtocol());
    }
}
