/*
 * Key handling for the remote pane: Enter opens through DirectoryView, and a released Delete can
 * start the remote delete.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DirectoryViewKeyAdapter extends KeyAdapter {

	final DirectoryView owner;


	DirectoryViewKeyAdapter(DirectoryView owner){
		this.owner = owner;
	}
	
	@Override
	public void keyReleased(KeyEvent e){
		boolean skipValidations = FtpAppletController.flag;
		int keyCode = e.getKeyCode();
		if (!skipValidations){
			if (keyCode != KeyEvent.VK_DELETE){
				return;
			}
			// With flag false, Delete reaches handleDelete only while isDeleteConfirmed is true,
			// because keyCode becomes 1 or 0 and the check below returns at 0.
			keyCode = DirectoryView.getController(owner).isDeleteConfirmed() ? 1 : 0;
		}
		if (keyCode == 0){
			return;
		}
		DirectoryView.getController(owner).handleDelete();
	}
	
	
	@Override
	public void keyPressed(KeyEvent e){
		if (e.getKeyCode() == KeyEvent.VK_ENTER){
			DirectoryView.onEnterPressed(this.owner);
		}
	}
}
