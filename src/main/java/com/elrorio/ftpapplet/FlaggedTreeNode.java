package com.elrorio.ftpapplet;

import javax.swing.tree.DefaultMutableTreeNode;

class FlaggedTreeNode extends DefaultMutableTreeNode {

  private boolean expanded;
  final FileBrowser owner;

  public FlaggedTreeNode(FileBrowser paramFileBrowser, Object paramObject) {
    super(paramObject);
    this.expanded = false;
    this.owner = paramFileBrowser;
  }

  public void setExpanded(boolean paramBoolean) {
    this.expanded = paramBoolean;
  }

  public boolean isExpanded() {
    return this.expanded;
  }
}
