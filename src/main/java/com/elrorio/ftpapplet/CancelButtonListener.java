/*
 * Handles Cancel on the password prompt by marking the dialog unconfirmed and disposing it.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Cancel of the password prompt: closes it unconfirmed. */
class CancelButtonListener implements ActionListener {

    private final PasswordDialog dialog;

    CancelButtonListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        // Cleared before dispose, so whatever reads the result after the dialog closes sees it as
        // not confirmed.
        PasswordDialog.setConfirmed(dialog, false);
        dialog.dispose();
    }
}
