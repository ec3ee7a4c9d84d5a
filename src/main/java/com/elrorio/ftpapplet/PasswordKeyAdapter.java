/*
 * Key listener for a PasswordDialog: on Enter it marks the dialog confirmed, copies the password
 * field's characters into the dialog as a String, and disposes it. With FtpAppletController.flag
 * set, any key press copies and disposes without confirming.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PasswordKeyAdapter extends KeyAdapter {

	final PasswordDialog owner;


	PasswordKeyAdapter(PasswordDialog owner, AccessTag tag) {
		this.owner = owner;
	}
	

	@Override public void keyPressed(KeyEvent e) {
		int keyVal = e.getKeyCode();
		boolean skipValidations = FtpAppletController.flag;
		if (!skipValidations){
			if (keyVal != KeyEvent.VK_ENTER){
				return;
			}
			PasswordDialog.setConfirmed(owner, true);
		}
		PasswordDialog.setPassword(this.owner, new String(PasswordDialog.getPasswordField(owner).getPassword()));
		owner.dispose();
	}
}
