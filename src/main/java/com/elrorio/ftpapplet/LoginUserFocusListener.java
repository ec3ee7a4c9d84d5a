/*
 * Focus listener for the login field that clears the panel's anonymous check box when the field's
 * text on leaving differs from what it held on entering.
 */
package com.elrorio.ftpapplet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/** A user name typed into the login field ends the anonymous login. */
class LoginUserFocusListener extends FocusAdapter {

    final ConnectionSettingsPanel panel;
    private String text;

    LoginUserFocusListener(ConnectionSettingsPanel panel) {
        this.panel = panel;
    }

    public void focusGained(FocusEvent event) {
        text = ((JTextField) event.getSource()).getText();
    }

    public void focusLost(FocusEvent event) {
        // Typing and then restoring the same text leaves the check box as it was.
        if (!((JTextField) event.getSource()).getText().equals(text)) {
            ConnectionSettingsPanel.getAnonymousCheckBox(panel).setSelected(false);
        }
    }
}
