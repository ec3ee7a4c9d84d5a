/*
 * A password field with a right-click menu for copy, cut and paste, whose captions are looked up
 * in the controller's message bundle. The constructor builds the menu. It attaches a mouse handler
 * and one shared edit listener and passes this field to both. Those handlers then reach the menu,
 * its items and the clipboard text through the package-level static accessors below. The menu keys
 * and action commands come from a table that is filled once, when the class loads, before any
 * instance exists.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;

public class ClipboardPasswordField extends JPasswordField implements   ClipboardOwner
{
    private JPopupMenu popupMenu;
    private FtpAppletController config;
    private JMenuItem copyItem;
    private JMenuItem cutItem;
    private JMenuItem pasteItem;
    /**
     * Filled by the static initializer. Indices 0, 1 and 4 are the message keys for the paste, cut
     * and copy captions, and indices 2, 3 and 5 are the matching action commands.
     */
    private static final String[] labels;

    public ClipboardPasswordField(String text, FtpAppletController config) {
        super(text);
        this.popupMenu = null;
        this.config = null;
        this.copyItem = null;
        this.cutItem = null;
        this.pasteItem = null;
        // From here on config is dereferenced for every caption, so a null controller fails with a
        // NullPointerException at the first lookup.
        this.config = config;
        this.addMouseListener(new PopupMenuMouseHandler(this, null));
        this.popupMenu = new JPopupMenu();
        // All three items share this one listener instance, and each item carries its own action
        // command.
        EditActionListener eal = new EditActionListener(this, null);
        this.copyItem = new JMenuItem(this.config.getMessages().getString(labels[4]));
        this.copyItem.setActionCommand(labels[5]);
        this.copyItem.addActionListener(eal);
        this.popupMenu.add(this.copyItem);
        this.cutItem = new JMenuItem(this.config.getMessages().getString(labels[1]));
        this.cutItem.setActionCommand(labels[3]);
        this.cutItem.addActionListener(eal);
        this.popupMenu.add(this.cutItem);
        this.pasteItem = new JMenuItem(this.config.getMessages().getString(labels[0]));
        this.pasteItem.setActionCommand(labels[2]);
        this.pasteItem.addActionListener(eal);
        this.popupMenu.add(this.pasteItem);
    }

    /**
     * Reads the system clipboard's current contents as plain text. Contents without a string
     * flavor make getTransferData throw, and that exception passes up through getClipboardText to
     * its caller.
     */
    private String readClipboardText() throws Exception {
        boolean flowFlag = FtpAppletController.flowFlag;
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        Transferable contents = clipboard.getContents(null);
        Object transferData = contents.getTransferData(DataFlavor.stringFlavor);
        Object text = transferData;
        // With flowFlag clear, null data or text that is blank after trimming returns null;
        // otherwise the untrimmed text is returned. With flowFlag set, the trimmed text is
        // returned. For example, "  pw " comes back as "  pw " in the first case and as "pw" in
        // the second.
        if(!flowFlag) {
            if(text == null) {
                return null;
            }

            text = transferData;
        }

        String str = text.toString();
        String strTmp = str.trim();
        if(!flowFlag) {
            if(strTmp.length() == 0) {
                return null;
            }

            strTmp = str;
        }

        return strTmp;
    }

    /**
     * Required by ClipboardOwner; losing clipboard ownership triggers no action here.
     */
    public void lostOwnership(Clipboard clip, Transferable contents) {
    }

    // Accessors used by the popup menu and edit action handlers.
    static String getClipboardText(ClipboardPasswordField field) throws Exception {
        return field.readClipboardText();
    }

    static JMenuItem getCutItem(ClipboardPasswordField field) {
        return field.cutItem;
    }

    static JMenuItem getCopyItem(ClipboardPasswordField field) {
        return field.copyItem;
    }

    static JMenuItem getPasteItem(ClipboardPasswordField field) {
        return field.pasteItem;
    }

    static JPopupMenu getPopupMenu(ClipboardPasswordField field) {
        return field.popupMenu;
    }

    // Decodes the menu label keys and action commands.
    static {
        // Each character is XORed with a key chosen by its position modulo 5, so the five keys
        // repeat in a cycle. For example, position 7 gives 7 % 5 = 2 and so key 13. Each result is
        // interned.
        String[] encoded = {"", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for(int index = 0; index < encoded.length; ++index) {
            char[] chars = encoded[index].toCharArray();
            for(int pos = 0; chars.length > pos; ++pos) {
                int key;
                switch(pos % 5) {
                    case 0:
                        key = 26;
                        break;
                    case 1:
                        key = 52;
                        break;
                    case 2:
                        key = 13;
                        break;
                    case 3:
                        key = 119;
                        break;
                    default:
                        key = 65;
                }

                chars[pos] = (char)(chars[pos] ^ key);
            }

            decoded[index] = (new String(chars)).intern();
        }

        labels = decoded;
    }
}
