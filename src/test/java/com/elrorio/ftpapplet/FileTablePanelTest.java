/*
 * Exercises the local file pane on a temporary folder: listing, sorting by header clicks, the
 * popup menu, opening a sub-folder, deleting with confirmation, the context menu's item states and
 * a date renderer. The panel is built on the event dispatch thread in a shown frame, the
 * controller opens the folder, and each step waits on the table model for the expected names. The
 * steps run in order and each depends on what the previous one left, above all the current folder,
 * which is "sub" from the Enter onwards.
 */
package com.elrorio.ftpapplet;

import static com.elrorio.ftpapplet.StandardSiteTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTablePanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final JFrame frame = new JFrame();

    @After
    public void close() {
        frame.dispose();
    }

    /**
     * Dispatches the key straight to the component on the event dispatch thread, so keyboard focus
     * does not matter.
     */
    private static void send(Component c, int id, int key) throws Exception {
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, key,
                KeyEvent.CHAR_UNDEFINED)));
    }

    private static void select(JTable table, int row) throws Exception {
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
    }

    @Test(timeout = 30000)
    public void listsSortsOpensAndDeletesAFolder() throws Exception {
        File dir = tmp.newFolder();
        File sub = new File(dir, "sub");
        sub.mkdir();
        // Sizes 3, 1 and 2 bytes give the size sort a definite order.
        Files.write(new File(dir, "a.txt").toPath(), new byte[3]);
        Files.write(new File(dir, "b.txt").toPath(), new byte[1]);
        File c = new File(sub, "c.txt");
        Files.write(c.toPath(), new byte[2]);
        FtpAppletController controller = new FtpAppletController();
        controller.setParentContainer(frame);
        TextResources texts = new TextResources(null, controller, false);
        controller.setTextResources(texts);
        FileTablePanel[] panel = new FileTablePanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new FileTablePanel(controller, texts);
            frame.add(panel[0]);
            frame.pack();
            frame.setVisible(true);
        });
        JTable table = panel[0].getTable();
        // The listing arrives later, so the test waits on the table model instead of reading it at
        // once.
        controller.openLocalDirectory(dir, true);
        waitFor(panel[0].getTableModel(), Arrays.asList("", "sub", "a.txt", "b.txt"));

        // a click on the size header sorts by size, a second one reverses it
        Component header = table.getTableHeader();
        // Header column 2 is taken as the size column; each click lands 2 px inside its rectangle.
        // Pass 0 expects b.txt (1 byte) before a.txt (3 bytes), pass 1 the reverse; "sub" stays at
        // row 1 both times.
        for (int i = 0; i < 2; i++) {
            SwingUtilities.invokeAndWait(() -> {
                Rectangle r = table.getTableHeader().getHeaderRect(2);
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false));
            });
            waitFor(panel[0].getTableModel(), Arrays.asList("", "sub", i == 0 ? "b.txt" : "a.txt", i == 0 ? "a.txt" : "b.txt"));
        }

        // a right click offers the context menu
        SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0,
                InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON3)));
        assertTrue(panel[0].getPopupMenu().isVisible());
        // Hidden again so the popup stays out of the steps that follow.
        SwingUtilities.invokeAndWait(() -> panel[0].getPopupMenu().setVisible(false));

        // Row 1 is "sub" after both sorts, so Enter opens it.
        select(table, 1);
        send(table, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER);
        waitFor(panel[0].getTableModel(), Arrays.asList("", "c.txt"));

        // Delete asks first; OK deletes and lists again
        select(table, 1);
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_RELEASED,
                System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
        ConfirmDialog2 confirm = (ConfirmDialog2) DialogsTest.waitFor(ConfirmDialog2.class);
        SwingUtilities.invokeAndWait(() -> DialogsTest.find(confirm.getContentPane(), OkButton.class).get(0).doClick());
        // Only the empty-named row is left after the delete.
        waitFor(panel[0].getTableModel(), Arrays.asList(""));
        assertFalse(c.exists());
        // Compared in canonical form, which the panel is expected to report even if the temporary
        // folder's path goes through a link.
        assertEquals(sub.getCanonicalFile(), panel[0].getCurrentDirectory());

        // the context menu's first, third and fourth items take the state asked for
        ContextMenu menu = panel[0].getPopupMenu();
        SwingUtilities.invokeAndWait(() -> {
            menu.updateFirstButton(false);
            menu.updateThirdButton(false);
            menu.updateFourthButton(false);
        });
        // Components 0, 2 and 3 are the first, third and fourth items.
        assertFalse(menu.getComponent(0).isEnabled() || menu.getComponent(2).isEnabled() || menu.getComponent(3).isEnabled());

        // a date cell renderer made without the controller renders a date
        SwingUtilities.invokeAndWait(() -> new DateCellRenderer().getTableCellRendererComponent(table, new Date(), false, false, 0, 3));
    }
}
