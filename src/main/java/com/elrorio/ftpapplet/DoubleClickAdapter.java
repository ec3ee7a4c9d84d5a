/*
 * Forwards mouse clicks with a click count of exactly two to the owning FileBrowser's double-click
 * handler; clicks with any other count are ignored.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickAdapter extends MouseAdapter {

  final FileBrowser owner;

  DoubleClickAdapter(FileBrowser owner) {
    this.owner = owner;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.getClickCount() == 2) {
      this.owner.handleDoubleClick(e);
    }
  }

}
