/*
 * Opens the application's main window through AppFrame.main and runs its commands as a user
 * reaches them: toolbar buttons by index, input and confirm dialogs, the go-to window, the path
 * button and the remote folder browser. Tests find components with DialogsTest's helpers and act
 * on the Swing event thread. They then poll with waitUntil until the window or the disk shows the
 * result. After each test every window is disposed and any FTP server stopped. The last test logs
 * in to a local FtpTestServer through the password prompt, then follows the session through
 * reconnect, upload, a refused overwrite and folder browsing.
 */
package com.elrorio.ftpapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.filetransfer.FtpTestServer;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.transfer.AppState;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** The window's commands as a user reaches them in the desktop window: toolbar, prompts, go-to window, folder browser. */
public class CommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    private AppFrame frame;
    private FtpAppletController controller;
    private FileTablePanel local;
    private DirectoryView remote;
    private ToolbarHost toolbar;
    private FtpTestServer server;

    @Before
    public void window() throws Exception {
        // invokeAndWait makes the frame on the event thread before waitFor looks for it.
        SwingUtilities.invokeAndWait(() -> AppFrame.main(new String[0]));
        frame = (AppFrame) DialogsTest.waitFor(AppFrame.class);
        local = DialogsTest.find(frame.getContentPane(), FileTablePanel.class).get(0);
        remote = DialogsTest.find(frame.getContentPane(), DirectoryView.class).get(0);
        toolbar = DialogsTest.find(frame.getContentPane(), ToolbarHost.class).get(0);
        // Taken from the toolbar, so the test drives the same controller the buttons use.
        controller = ToolbarHost.getController(toolbar);
    }

    @After
    public void close() {
        // Disposes every window, including dialogs a test left open, so the next test starts with
        // none.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * invokeLater, because a button that opens a modal dialog would block invokeAndWait until the
     * dialog closed, and the test has to find and answer that dialog.
     */
    private void clickTool(int code) {
        SwingUtilities.invokeLater(() -> ((JButton) toolbar.getComponent(code)).doClick());
    }

    /**
     * Polls every 50 ms with no limit of its own; the 30-second Timeout rule ends a test whose
     * condition never holds.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        while (!condition.call()) {
            Thread.sleep(50);
        }
    }

    /**
     * Column 1 holds each row's FileEntry. The model is read on the event thread, where it is
     * updated.
     */
    private static List<String> names(FileTable model) throws Exception {
        List<String> names = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < model.getRowCount(); i++) {
                names.add(((FileEntry) model.getValueAt(i, 1)).getName());
            }
        });
        return names;
    }

    /**
     * Opens the file's folder in the local pane, waits until the file is listed, then selects its
     * row so the toolbar commands act on it.
     */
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
            // postActionEvent sends Enter from the field, which submits the form with the typed
            // name.
            InputForm.getTextField(form).postActionEvent();
        });
        // The rename finishes after the event returns, hence the wait for b.txt to appear.
        waitUntil(() -> new File(file.getParentFile(), "b.txt").exists());
        assertTrue(!file.exists());
    }

    @Test
    public void toolbarDeleteAsksFirstAndCancelKeepsTheFile() throws Exception {
        File file = selectLocal("a.txt");
        clickTool(3);
        ConfirmDialog2 confirm = (ConfirmDialog2) DialogsTest.waitFor(ConfirmDialog2.class);
        // The second keyed button cancels the delete.
        SwingUtilities.invokeAndWait(() -> DialogsTest.find(confirm.getContentPane(), KeyedActionButton.class).get(1).doClick());
        assertTrue(!confirm.isDisplayable() && file.exists());
    }

    @Test
    public void goToWindowOpensALocalFileInTheLocalPane() throws Exception {
        File file = new File(tmp.newFolder(), "doc.txt");
        Files.write(file.toPath(), new byte[1]);
        GotoMenuItem item = ((MainMenuBar) frame.getJMenuBar()).getGotoItem();
        // invokeLater because the menu item opens a window the test must then fill in.
        SwingUtilities.invokeLater(item::doClick);
        ConnectionWindow window = (ConnectionWindow) DialogsTest.waitFor(ConnectionWindow.class);
        SwingUtilities.invokeAndWait(() -> {
            DialogsTest.find(window.getContentPane(), JTextField.class).get(0).setText(file.getPath());
            // The second button opens the typed path; the local pane then lists the file's folder,
            // and the go-to history records that folder.
            DialogsTest.find(window.getContentPane(), JButton.class).get(1).doClick();
        });
        waitUntil(() -> names(local.getTableModel()).contains("doc.txt"));
        assertEquals(file.getParentFile(), item.getHistory().getLastDirectory());
    }

    @Test
    public void thePathButtonOpensTheTypedFolderOnlyWhenReleasedOverIt() throws Exception {
        // Canonical, so it compares equal to the folder the pane reports once opened.
        File dir = tmp.newFolder().getCanonicalFile();
        BrowseButton button = DialogsTest.find(frame.getContentPane(), BrowseButton.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            ((LabelComponent) button.getParent().getComponent(0)).setText(dir.getPath());
            // pressed, dragged off and released outside: no click
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            // Dragging to y 60 takes the pointer off the button, so the release there is not a
            // click.
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_DRAGGED, 0, 0, 1, 60, 1, false));
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 60, 1, false));
        });
        assertTrue(!dir.equals(local.getCurrentDirectory()));
        SwingUtilities.invokeAndWait(() -> {
            // Press and release at (1, 1), inside the button, make a click that opens the typed
            // folder.
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
        });
        assertEquals(dir, local.getCurrentDirectory());
    }

    @Test
    public void passwordPromptLogsInToolbarUploadsAndTheFolderBrowserListsTheRemoteFolders() throws Exception {
        File home = tmp.newFolder();
        new File(home, "b").mkdir();
        new File(home, "a/c").mkdirs();
        server = new FtpTestServer(home, null, false);
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(AppState.FTP);
        site.setHost("127.0.0.1");
        site.setPort(server.port);
        site.setUsername(FtpTestServer.USER);
        // An empty password with noPassword set makes connecting ask for the password.
        site.setPassword("");
        site.setNoPassword(true);
        site.setPassive(true);
        controller.setConnectionSettings(site);

        clickTool(6);
        PasswordDialog prompt = (PasswordDialog) DialogsTest.waitFor(PasswordDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            PasswordDialog.getPasswordField(prompt).setText(FtpTestServer.PASSWORD);
            DialogsTest.find(prompt.getContentPane(), JButton.class).get(0).doClick();
        });
        waitUntil(() -> names(remote.getTableModel()).contains("b"));
        // The typed password goes into the controller's settings, while the site object given to
        // it keeps "".
        assertEquals("", site.getPassword());
        assertEquals(FtpTestServer.PASSWORD, controller.getConnectionSettings().getPassword());

        // connecting again asks first; OK connects anew, asking for the password again
        com.elrorio.filetransfer.FileTransferSession first = controller.getTransfer();
        clickTool(6);
        ConfirmDialog again = (ConfirmDialog) DialogsTest.waitFor(ConfirmDialog.class);
        SwingUtilities.invokeAndWait(() -> DialogsTest.find(again.getContentPane(), OkButton.class).get(0).doClick());
        PasswordDialog prompt2 = (PasswordDialog) DialogsTest.waitFor(PasswordDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            PasswordDialog.getPasswordField(prompt2).setText(FtpTestServer.PASSWORD);
            DialogsTest.find(prompt2.getContentPane(), JButton.class).get(0).doClick();
        });
        // Waits for a different session, and for that session to be open.
        waitUntil(() -> controller.getTransfer() != first && controller.getTransfer().isOpen());

        // the toolbar's upload sends the selected local file
        File up = selectLocal("up.txt");
        Files.write(up.toPath(), "hello".getBytes());
        clickTool(7);
        File uploaded = new File(home, "up.txt");
        // 5 bytes is "hello", so this confirms the first upload.
        waitUntil(() -> uploaded.length() == 5 && names(remote.getTableModel()).contains("up.txt"));
        // once it is there, sending it again asks first, and Cancel sends nothing
        Files.write(up.toPath(), "hello again".getBytes());
        clickTool(7);
        ConfirmDialog2 overwrite = (ConfirmDialog2) DialogsTest.waitFor(ConfirmDialog2.class);
        SwingUtilities.invokeAndWait(() -> DialogsTest.find(overwrite.getContentPane(), KeyedActionButton.class).get(1).doClick());
        // With nothing expected to happen, there is no condition to poll, so a fixed pause is
        // used. Then the job list must be empty and the server copy still 5 bytes.
        Thread.sleep(500);
        assertEquals(0, controller.getStatusView().getJobModel().getRowCount());
        assertEquals(5, uploaded.length());

        // the button beside the remote path field has its width, and opens the folder tree
        BrowseButton button = DialogsTest.find(frame.getContentPane(), BrowseButton.class).get(1);
        assertEquals(16, button.getWidth());
        SwingUtilities.invokeLater(() -> {
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
        });
        FileBrowser browser = (FileBrowser) DialogsTest.waitFor(FileBrowser.class);
        JTree tree = DialogsTest.find(browser.getContentPane(), JTree.class).get(0);
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        // Only a and b, in name order although b was made first. a's subfolder c is not listed
        // until a is opened.
        assertEquals(2, root.getChildCount());
        assertEquals("a", root.getChildAt(0).toString());
        assertEquals("b", root.getChildAt(1).toString());

        // a double click on a folder lists its sub-folders and opens it in the remote pane
        SwingUtilities.invokeAndWait(() -> {
            // Row 0 is the root, so row 1 is "a".
            java.awt.Rectangle r = tree.getRowBounds(1);
            // A click count of 2 makes this a double click.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false));
        });
        waitUntil(() -> names(remote.getTableModel()).contains("c"));
        assertEquals("c", root.getChildAt(0).getChildAt(0).toString());
    }
}
