package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class BrowseActionListener implements ActionListener {

  final ConnectionSettingsPanel owner;

  BrowseActionListener(ConnectionSettingsPanel paramConnectionSettingsPanel) {
    this.owner = paramConnectionSettingsPanel;
  }

  public void actionPerformed(ActionEvent e) {
    JFileChooser localJFileChooser = new JFileChooser();
    if (JFileChooser.APPROVE_OPTION == localJFileChooser.showOpenDialog(this.owner.getParent())) {
      File localObject = localJFileChooser.getSelectedFile();
      ConnectionSettingsPanel.getKeyFileField(this.owner).setText(localObject.getAbsolutePath());
    }
  }

}
