package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** OK of the password prompt: keeps the password as confirmed and closes. */
class OkButtonListener implements ActionListener {

    private final PasswordDialog dialog;

    OkButtonListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        PasswordDialog.setConfirmed(dialog, true);
        PasswordDialog.setPassword(dialog, new String(PasswordDialog.getPasswordField(dialog).getPassword()));
        dialog.dispose();
    }
}
