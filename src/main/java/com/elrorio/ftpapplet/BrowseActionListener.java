/*
 * Opens a file chooser over the owning settings panel's parent. When the user approves a choice,
 * it writes that file's absolute path into the panel's key file field.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class BrowseActionListener implements ActionListener {

  final ConnectionSettingsPanel owner;

  BrowseActionListener(ConnectionSettingsPanel panel) {
    this.owner = panel;
  }

  public void actionPerformed(ActionEvent e) {
    JFileChooser chooser = new JFileChooser();
    // Cancelling or closing the chooser leaves the key file field as it was.
    if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this.owner.getParent())) {
      File file = chooser.getSelectedFile();
      ConnectionSettingsPanel.getKeyFileField(this.owner).setText(file.getAbsolutePath());
    }
  }

}
