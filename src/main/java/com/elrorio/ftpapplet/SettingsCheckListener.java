/*
 * Enables or disables a ConnectionSettingsPanel's local directory field and offset spinner to
 * match a check box. When the box becomes checked, the field is filled with
 * FileTransferClient.stringTable joined by CsvUtil, and the spinner is set to
 * FileTransferClient.MAX_FILE_SIZE. With FtpAppletController.flag set, the spinner is reset on
 * every action.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferClient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class SettingsCheckListener implements ActionListener {

	final ConnectionSettingsPanel owner;


	SettingsCheckListener(ConnectionSettingsPanel pan) {
		owner = pan;
	}
	

	@Override public void actionPerformed(ActionEvent evt) {
		JCheckBox check = (JCheckBox)evt.getSource();
		ConnectionSettingsPanel.getLocalDirField(owner).setEnabled(check.isSelected());
		ConnectionSettingsPanel.getOffsetSpinner(owner).setEnabled(check.isSelected());
		if (!FtpAppletController.flag){
			if (!check.isSelected()){
				return;
			}
			ConnectionSettingsPanel.getLocalDirField(owner).setText(CsvUtil.join(FileTransferClient.stringTable));
		}
		ConnectionSettingsPanel.getOffsetSpinner(owner).setLongValue(FileTransferClient.MAX_FILE_SIZE.longValue());
	}
}
