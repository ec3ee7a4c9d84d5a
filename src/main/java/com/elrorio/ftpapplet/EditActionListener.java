/*
 * Handles the copy, cut and paste menu actions of a ClipboardPasswordField. actionPerformed finds
 * out which menu item fired by comparing the event source with the field's copy, cut and paste
 * items, then calls the matching private helper. Each helper moves text between the system
 * clipboard and the field's selection or contents. The field is fixed at construction and is
 * passed as the clipboard owner whenever copy or cut sets the clipboard contents.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditActionListener
    implements ActionListener
{
    /**
     * Field whose text is copied, cut or pasted; it also serves as the ClipboardOwner when the
     * clipboard contents are set.
     */
    final ClipboardPasswordField editor;

    /**
     * Three interned strings, one produced by each of the decoding loops in the static block.
     */
    private static final String lookupStrings[];

    // XOR-decode the string table
    static 
    {
        String strings[] = new String[3];
        char chars[] = "".toCharArray();
        // Each loop XORs every character with a key picked by its index modulo 5; all three loops
        // use the same five keys.
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 52;
                break;

            case 1:
                key = 55;
                break;

            case 2:
                key = 20;
                break;

            case 3:
                key = 26;
                break;

            default:
                key = 18;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        strings[0] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 52;
                break;

            case 1:
                key = 55;
                break;

            case 2:
                key = 20;
                break;

            case 3:
                key = 26;
                break;

            default:
                key = 18;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        strings[1] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 52;
                break;

            case 1:
                key = 55;
                break;

            case 2:
                key = 20;
                break;

            case 3:
                key = 26;
                break;

            default:
                key = 18;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        strings[2] = (new String(chars)).intern();
        lookupStrings = strings;
    }

    private void copyToClipboard()
    {
        // The selection is wrapped in a StringSelection; because the field is passed as owner, it
        // is notified through lostOwnership when something else replaces the clipboard contents.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(editor.getSelectedText()), editor);
    }

    private void cutSelection()
    {
        if(!FtpAppletController.gate)
        {
            // Without a selection there is nothing to cut, so the method returns before touching
            // the clipboard or the field.
            if(editor.getSelectedText() == null)
                return;
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(editor.getSelectedText()), editor);
        }
        // Replacing the selection with an empty string removes the text that was just placed on
        // the clipboard.
        editor.replaceSelection("");
    }

    private void pasteText()
    {
        boolean gate = FtpAppletController.gate;
        try
        {
            // On a null result the method returns and leaves the field unchanged.
            String s = ClipboardPasswordField.getClipboardText(editor);
            if(s == null)
                return;
            // When gate is false and text is selected, the pasted text replaces the selection.
            // Otherwise it is appended to the current password, so "abc" plus "12" becomes
            // "abc12".
            if(!gate && editor.getSelectedText() != null)
            {
                editor.replaceSelection(s);
                return;
            }
            editor.setText((new String(editor.getPassword())) + s);
        }
        catch(Exception exception)
        {
            // An exception while reading the clipboard or editing the field is only printed; the
            // field keeps whatever state it had reached.
            exception.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        boolean gate = FtpAppletController.gate;
        // the commands are emptied: the menu item tells copy, cut (the item that needs a selection
        // like copy) and paste (the item that needs clipboard text) apart
        boolean matches = event.getSource() == ClipboardPasswordField.getCopyItem(editor);
        if(!gate)
        {
            if(matches)
            {
                copyToClipboard();
                return;
            }
            matches = event.getSource() == ClipboardPasswordField.getCutItem(editor);
            if(matches)
            {
                cutSelection();
                return;
            }
            matches = event.getSource() == ClipboardPasswordField.getPasteItem(editor);
        }
        if(matches)
            pasteText();
    }

    private EditActionListener(ClipboardPasswordField field)
    {
        super();
        editor = field;
    }

    /**
     * The tag argument only selects this constructor; it is otherwise ignored, and the work is
     * done by the private constructor.
     */
    EditActionListener(ClipboardPasswordField field, AccessTag tag)
    {
        this(field);
    }
}
