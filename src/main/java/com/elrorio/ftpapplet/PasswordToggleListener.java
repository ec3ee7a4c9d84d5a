/*
 * Keeps a ConnectionSettingsPanel's password field in step with its no-password check box: with
 * FtpAppletController.flag false, a checked box clears and disables the field, and an unchecked
 * box enables it.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPasswordField;

class PasswordToggleListener implements ActionListener {

	final ConnectionSettingsPanel owner;

	PasswordToggleListener(ConnectionSettingsPanel owner) {
		this.owner = owner;
	}

	@Override public void actionPerformed(ActionEvent e) {
		boolean skipValidations = FtpAppletController.flag;
		if (!skipValidations && ConnectionSettingsPanel.getNoPasswordCheckBox(owner).isSelected()) {
			ConnectionSettingsPanel.getLoginPasswordField(owner).setText("");
		}
		JPasswordField field = ConnectionSettingsPanel.getLoginPasswordField(owner);
		boolean selected = ConnectionSettingsPanel.getNoPasswordCheckBox(owner).isSelected();
		// The value is inverted only when flag is false; with flag set, the field's enabled state
		// simply mirrors the box.
		if (!skipValidations) {
			selected = !selected;
		}
		field.setEnabled(selected);
	}

}
