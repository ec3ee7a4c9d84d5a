/*
 * Drives the applet's Swing dialogs through real button clicks, with one frame as the parent
 * container of a shared controller. Non-modal dialogs are built, filled and clicked on the event
 * dispatch thread with invokeAndWait. Dialogs that may block are opened with invokeLater, and the
 * test thread then polls the open windows through waitFor until one shows. The find helper walks
 * the component tree so a test can pick buttons or labels by type and position. After each test
 * every window is disposed so no dialog carries over into the next one.
 */
package com.elrorio.ftpapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class DialogsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh frame and
     * controller.
     */
    private final JFrame frame = new JFrame();
    private final FtpAppletController controller = new FtpAppletController();

    {
        // Runs after the field initializers, so frame and controller both exist here; every dialog
        // built from this controller sees the frame as its parent.
        controller.setParentContainer(frame);
    }

    @After
    public void closeAll() {
        // Window.getWindows covers every window the JVM knows, the frame included, so dialogs left
        // open by a failed assertion are closed too.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /**
     * Searches depth first in tree order and keeps searching inside a component that itself
     * matches, so nested matches are listed as well; get(0) and get(1) in the tests rely on this
     * order, and nothing found gives an empty list.
     */
    public static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    private PasswordDialog passwordDialog() throws Exception {
        // A one-element array lets the lambda hand the dialog back to the test thread.
        PasswordDialog[] d = new PasswordDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            d[0] = new PasswordDialog(controller, false);
            // Because invokeAndWait returns only after setVisible does, this dialog must not block
            // there, and the check below can run at once.
            d[0].setVisible(true);
        });
        assertTrue(d[0].isShowing());
        return d[0];
    }

    @Test(timeout = 20000)
    public void passwordDialogOkKeepsThePassword() throws Exception {
        PasswordDialog d = passwordDialog();
        SwingUtilities.invokeAndWait(() -> {
            PasswordDialog.getPasswordField(d).setText("secret");
            // The first button in tree order acts as OK: the dialog closes and its result holds
            // the typed text.
            find(d.getContentPane(), JButton.class).get(0).doClick();
        });
        assertFalse(d.isDisplayable());
        assertTrue(d.getResult().isEnabled());
        assertEquals("secret", d.getResult().getMessage());
    }

    @Test(timeout = 20000)
    public void passwordDialogCancelConfirmsNothing() throws Exception {
        PasswordDialog d = passwordDialog();
        SwingUtilities.invokeAndWait(() -> {
            PasswordDialog.getPasswordField(d).setText("secret");
            // The second button in tree order acts as cancel: the result is disabled even though
            // text was typed.
            find(d.getContentPane(), JButton.class).get(1).doClick();
        });
        assertFalse(d.isDisplayable());
        assertFalse(d.getResult().isEnabled());
    }

    @Test(timeout = 20000)
    public void aboutDialogOpensFromTheMenuAndOkClosesIt() throws Exception {
        // The listener casts the event source to Refreshable and calls refresh, so clicking the
        // item opens the about dialog.
        AboutMenuItem item = new AboutMenuItem(e -> ((Refreshable) e.getSource()).refresh(), controller, "");
        // invokeLater, not invokeAndWait, so the test thread stays free if the about dialog blocks
        // while it is open.
        SwingUtilities.invokeLater(item::doClick);
        JDialog about = (JDialog) waitFor(AboutDialog.class);
        // the lines stand in the text column, right of the margin, the icon and the gap
        List<JLabel> lines = find(about.getContentPane(), JLabel.class);
        // The last label in tree order is checked against the left edge of the text column.
        assertTrue(lines.get(lines.size() - 1).getX() >= 35);
        SwingUtilities.invokeAndWait(() -> find(about.getContentPane(), OkButton.class).get(0).doClick());
        assertFalse(about.isDisplayable());

        // with the about text off, the dialog still opens with the year's line
        FtpAppletController noText = new FtpAppletController() {
            public boolean isAboutTextEnabled() {
                return false;
            }
        };
        noText.setParentContainer(frame);
        // Taken from the current calendar, so the expected line follows the clock the dialog also
        // reads.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // The dialog is only built, not shown; String.valueOf turns a null label text into "null"
        // so contains cannot throw.
        SwingUtilities.invokeAndWait(() -> assertTrue(find(new AboutDialog(noText, frame, "").getContentPane(), JLabel.class)
                .stream().anyMatch(l -> String.valueOf(l.getText()).contains(year))));
    }

    @Test(timeout = 20000)
    public void connectConfirmationCancelClosesIt() throws Exception {
        SwingUtilities.invokeLater(() -> new ConfirmDialog(controller, frame, "").setVisible(true));
        JDialog confirm = (JDialog) waitFor(ConfirmDialog.class);
        // The second KeyedActionButton in tree order is taken as cancel.
        SwingUtilities.invokeAndWait(() -> find(confirm.getContentPane(), KeyedActionButton.class).get(1).doClick());
        assertFalse(confirm.isDisplayable());
    }

    @Test(timeout = 20000)
    public void messageBoxesOpenOnTheOwner() throws Exception {
        // The error box is awaited and disposed without checks; only the owner of the next box is
        // asserted.
        SwingUtilities.invokeLater(() -> ErrorDialogs.showError(controller));
        waitFor(JDialog.class).dispose();
        // One primary is registered first, so the release below has something to release and is
        // expected to open a box.
        BusyDialogs.addPrimary(1);
        SwingUtilities.invokeLater(() -> BusyDialogs.releasePrimary(controller));
        JDialog done = (JDialog) waitFor(JDialog.class);
        // Identity, not equals: the box must be owned by this very frame.
        assertTrue(done.getOwner() == frame);
        done.dispose();
    }

    /**
     * Polls every 50 ms with no limit, returning the first showing window of the type; when none
     * appears, only the test's timeout ends the loop.
     */
    public static Window waitFor(Class<? extends Window> type) throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    // a modal window shown from another thread: closed before that thread enters its modal
                    // loop (just after it shows), the thread waits for ever
                    Thread.sleep(500);
                    return w;
                }
            }
            Thread.sleep(50);
        }
    }
}
