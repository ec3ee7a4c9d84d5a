/*
 * Shows the password field's clipboard popup menu when the platform's popup trigger occurs,
 * checking both press and release because platforms differ on which one triggers. Before each
 * showing, it enables cut and copy only when text is selected, and paste only when the clipboard
 * holds text.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupMenuMouseHandler extends MouseAdapter {

    final ClipboardPasswordField passwordField;

    private PopupMenuMouseHandler(ClipboardPasswordField field) {
        this.passwordField = field;
    }

    /**
     * With bypass false, cut and copy follow whether getSelectedText returns non-null. Paste is
     * enabled only when getClipboardText returns non-null, and any exception while reading the
     * clipboard leaves paste disabled.
     */
    private void updateMenuState() {
        boolean bool = FtpAppletController.bypass;
        String selectedText = this.passwordField.getSelectedText();
        if((bool)||(selectedText == null)) {
            ClipboardPasswordField.getCutItem(this.passwordField).setEnabled(false);
            ClipboardPasswordField.getCopyItem(this.passwordField).setEnabled(false);
            if(bool) {
                ClipboardPasswordField.getCutItem(this.passwordField).setEnabled(true);
                ClipboardPasswordField.getCopyItem(this.passwordField).setEnabled(true);
            }
        } else {
            ClipboardPasswordField.getCutItem(this.passwordField).setEnabled(true);
            ClipboardPasswordField.getCopyItem(this.passwordField).setEnabled(true);
        }
        try {
            if ((!bool) && (ClipboardPasswordField.getClipboardText(this.passwordField) != null)) {
                ClipboardPasswordField.getPasteItem(this.passwordField).setEnabled(true);
            } else {
                ClipboardPasswordField.getPasteItem(this.passwordField).setEnabled(false);
            }


        } catch (Exception e) {
            ClipboardPasswordField.getPasteItem(this.passwordField).setEnabled(false);
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        // The menu opens at the event's coordinates, relative to the component that received the
        // event.
        if (event.isPopupTrigger()) {
            updateMenuState();
            ClipboardPasswordField.getPopupMenu(this.passwordField).show(event.getComponent(),
                    event.getX(), event.getY());
        }
    }

    @Override
    public void mousePressed(MouseEvent event) {
        if (event.isPopupTrigger()) {
            updateMenuState();
            ClipboardPasswordField.getPopupMenu(this.passwordField).show(event.getComponent(),
                    event.getX(), event.getY());
        }
    }

    /**
     * Package-visible route to the private constructor; the tag argument is not used.
     */
    PopupMenuMouseHandler(ClipboardPasswordField field, AccessTag tag) {
        this(field);
    }
}
