/*
 * A Swing tree node carrying a user object plus an expanded flag that starts false. FileBrowser
 * sets and reads the flag; the node itself never changes it.
 */
package com.elrorio.ftpapplet;

import javax.swing.tree.DefaultMutableTreeNode;

class FlaggedTreeNode extends DefaultMutableTreeNode {

  private boolean expanded;
  final FileBrowser owner;

  public FlaggedTreeNode(FileBrowser owner, Object userObject) {
    super(userObject);
    this.expanded = false;
    this.owner = owner;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  public boolean isExpanded() {
    return this.expanded;
  }
}
