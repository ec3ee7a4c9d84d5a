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
		if (!skipValidations && owner.showPasswordCheckBox.isSelected()) {
			owner.loginPasswordField.setText("");
		}
		JPasswordField field = owner.loginPasswordField;
		boolean selected = owner.showPasswordCheckBox.isSelected();
		if (!skipValidations) {
			selected = !selected;
		}
		field.setEnabled(selected);
	}

}
