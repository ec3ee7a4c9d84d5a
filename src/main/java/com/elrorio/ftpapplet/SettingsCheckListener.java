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
		owner.retryCheckBox.setEnabled(check.isSelected());
		owner.localDirLabel.setEnabled(check.isSelected());
		if (!FtpAppletController.flag){
			if (!check.isSelected()){
				return;
			}
			owner.retryCheckBox.setText(CsvUtil.join(FileTransferClient.stringTable));
		}
		owner.localDirLabel.setMaxSize(FileTransferClient.MAX_FILE_SIZE.longValue());
	}
}
