package com.elrorio.ftpapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.filetransfer.SecurityMode;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.transfer.AppState;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import stub.StandardProtocolServer;

/** The window's commands as a user reaches them: toolbar, prompts, folder browser. */
public class CommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    private final JFrame frame = new JFrame();
    private final FtpAppletController controller = new FtpAppletController();
    private FileTablePanel local;
    private DirectoryView remote;
    private ToolbarHost toolbar;
    private File remoteRoot;
    private StandardProtocolServer server;

    @Before
    public void window() throws Exception {
        remoteRoot = tmp.newFolder();
        server = new StandardProtocolServer(0, remoteRoot, "user", "pw", null, false);
        controller.setParentContainer(frame);
        controller.setShowToolbar(true);
        controller.applySettings(new SessionSettings(new Hashtable()));
        TextResources texts = new TextResources(null, controller, false);
        controller.setTextResources(texts);
        SwingUtilities.invokeAndWait(() -> {
            local = new FileTablePanel(controller, texts);
            remote = new DirectoryView(controller, texts);
            StatusBar status = new StatusBar(false, controller);
            controller.setRemoteStatusBar(status);
            toolbar = new ToolbarHost(controller);
            JPanel panes = new JPanel(new BorderLayout());
            panes.add(local, BorderLayout.WEST);
            panes.add(remote, BorderLayout.EAST);
            panes.add(status, BorderLayout.SOUTH);
            panes.add(new FormPanel(new LabelComponent(controller, frame, true), null, controller), BorderLayout.NORTH);
            frame.add(toolbar, BorderLayout.NORTH);
            frame.add(panes, BorderLayout.CENTER);
            frame.pack();
            frame.setVisible(true);
        });
    }

    @After
    public void close() throws Exception {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        server.close();
    }

    private void clickTool(int code) throws Exception {
        SwingUtilities.invokeLater(() -> ((JButton) toolbar.getComponent(code)).doClick());
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        while (!condition.call()) {
            Thread.sleep(50);
        }
    }

    private static List<String> names(FileTable model) throws Exception {
        List<String> names = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < model.getRowCount(); i++) {
                names.add(((FileEntry) model.getValueAt(i, 1)).getName());
            }
        });
        return names;
    }

    private File selectLocal(String name) throws Exception {
        File file = tmp.newFile(name);
        controller.openLocalDirectory(file.getParentFile(), true);
        waitUntil(() -> names(local.getTableModel()).contains(name));
        int row = names(local.getTableModel()).indexOf(name);
        SwingUtilities.invokeAndWait(() -> local.getTable().setRowSelectionInterval(row, row));
        return file;
    }

    @Test
    public void toolbarRenameTakesTheNameFromTheInputForm() throws Exception {
        File file = selectLocal("a.txt");
        clickTool(2);
        InputForm form = (InputForm) DialogsTest.waitFor(InputForm.class);
        SwingUtilities.invokeAndWait(() -> {
            InputForm.getTextField(form).setText("b.txt");
            InputForm.getTextField(form).postActionEvent();
        });
        waitUntil(() -> new File(file.getParentFile(), "b.txt").exists());
        assertTrue(!file.exists());
    }

    @Test
    public void toolbarDeleteAsksFirstAndCancelKeepsTheFile() throws Exception {
        File file = selectLocal("a.txt");
        clickTool(3);
        ConfirmDialog2 confirm = (ConfirmDialog2) DialogsTest.waitFor(ConfirmDialog2.class);
        SwingUtilities.invokeAndWait(() -> DialogsTest.find(confirm.getContentPane(), KeyedActionButton.class).get(1).doClick());
        assertTrue(!confirm.isDisplayable() && file.exists());
    }

    @Test
    public void passwordPromptLogsInAndTheFolderBrowserListsTheRemoteFolders() throws Exception {
        new File(remoteRoot, "b").mkdir();
        new File(remoteRoot, "a/c").mkdirs();
        Files.write(new File(remoteRoot, "f.txt").toPath(), new byte[1]);
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(AppState.STANDARD);
        site.setHost("127.0.0.1");
        site.setPort(server.getPort());
        site.setUsername("user");
        site.setPassword("");
        site.setNoPassword(true);
        site.setSecurityMode(SecurityMode.NONE.name());
        site.setMaxConnections(2);
        controller.setConnectionSettings(site);

        clickTool(6);
        PasswordDialog prompt = (PasswordDialog) DialogsTest.waitFor(PasswordDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            PasswordDialog.getPasswordField(prompt).setText("pw");
            DialogsTest.find(prompt.getContentPane(), JButton.class).get(0).doClick();
        });
        waitUntil(() -> names(remote.getTableModel()).contains("f.txt"));
        assertEquals("", site.getPassword());

        // the button beside the remote path field
        ColorSwatch button = DialogsTest.find(frame.getContentPane(), ColorSwatch.class).get(0);
        SwingUtilities.invokeLater(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
        FileBrowser browser = (FileBrowser) DialogsTest.waitFor(FileBrowser.class);
        JTree tree = DialogsTest.find(browser.getContentPane(), JTree.class).get(0);
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        assertEquals(2, root.getChildCount());
        assertEquals("a", root.getChildAt(0).toString());
        assertEquals("b", root.getChildAt(1).toString());
    }
}
