/*
 * Passes every tree selection change, with its event, to the owning ConnectionSettingsPanel's
 * static selection handler.
 */
package com.elrorio.ftpapplet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionHandler implements TreeSelectionListener {

  final ConnectionSettingsPanel owner;

  TreeSelectionHandler(ConnectionSettingsPanel owner) {
    this.owner = owner;
  }

  public void valueChanged(TreeSelectionEvent e) {
    ConnectionSettingsPanel.handleTreeSelection(this.owner, e);
  }

}
