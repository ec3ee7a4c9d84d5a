package com.elrorio.ftpapplet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionHandler implements TreeSelectionListener {

  final ConnectionSettingsPanel owner;

  TreeSelectionHandler(ConnectionSettingsPanel paramConnectionSettingsPanel) {
    this.owner = paramConnectionSettingsPanel;
  }

  public void valueChanged(TreeSelectionEvent e) {
    ConnectionSettingsPanel.handleTreeSelection(this.owner, e);
  }

}
