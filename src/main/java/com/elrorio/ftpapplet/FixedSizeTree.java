/*
 * A JTree over a given model that always asks its scroll pane for a 200 by 250 pixel viewport and
 * keeps the FileBrowser passed to it.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

class FixedSizeTree extends JTree {

    public Dimension getPreferredScrollableViewportSize() {
        return (new Dimension(200, 250));
    }

// Member variables
    final FileBrowser fileBrowser;

    FixedSizeTree(FileBrowser fileBrowser, TreeModel treeModel) {
        super(treeModel);
        this.fileBrowser = fileBrowser;
    }

}
