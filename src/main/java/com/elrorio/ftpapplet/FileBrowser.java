/*
 * A dialog with a tree of remote folders that fills in as it is used. The constructor lists the
 * session's folder under the root; a double click on a node lists that folder the first time and
 * later only changes into it, and either way the remote pane is listed again. Listing moves the
 * session's remote folder, since it changes directory before it lists.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.elrorio.filetransfer.FileEntry;
import com.elrorio.filetransfer.FileTransferSession;

/**
 * The tree of the remote folders, from the session's folder down. A double click on a folder
 * opens it in the remote pane and, the first time, lists its sub-folders into the tree.
 */
class FileBrowser extends JDialog {

    private final FtpAppletController controller;
    private final SortedTreeModel model;
    private final FixedSizeTree tree;

    FileBrowser(FtpAppletController controller) throws Exception {
        super(controller.getOwnerFrame());
        this.controller = controller;
        FlaggedTreeNode root = new FlaggedTreeNode(this, controller.getTransfer().getServerReply());
        model = new SortedTreeModel(root, true, new TreeNodeNameComparator());
        tree = new FixedSizeTree(this, model);
        tree.addMouseListener(new DoubleClickAdapter(this));
        // The default close does nothing, so closing is left to the listener added next.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new DisposeOnCloseListener(this));
        getContentPane().add(new JScrollPane(tree));
        listFolders(root);
        pack();
    }

    /** The node's remote path: the root's path and the names below it. */
    private static String pathOf(TreeNode[] nodes) {
        // Example: nodes whose strings are "/home", "a", "b" give "/home/a/b", and a root "/" with
        // "a" gives "/a" with no doubled slash.
        String path = nodes[0].toString();
        for (int i = 1; i < nodes.length; i++) {
            path = path.endsWith("/") ? path + nodes[i] : path + "/" + nodes[i];
        }
        return path;
    }

    private void listFolders(FlaggedTreeNode node) throws Exception {
        FileTransferSession session = controller.getTransfer();
        // listRemoteEntries lists the current remote folder, so the session changes into the
        // node's path first.
        session.changeRemoteDirectory(pathOf(node.getPath()));
        for (Enumeration entries = session.listRemoteEntries(); entries.hasMoreElements();) {
            FileEntry entry = (FileEntry) entries.nextElement();
            // Only sub-folders go into the tree; "." and ".." are dropped so a node never holds
            // itself or its parent.
            if (entry.isDirectory() && !entry.getName().equals(".") && !entry.getName().equals("..")) {
                model.insertNodeInto(new FlaggedTreeNode(this, entry.getName()), node, 0);
            }
        }
        // Marked expanded so a later double click only changes into the folder instead of adding
        // its children again.
        node.setExpanded(true);
        tree.expandPath(new TreePath(node.getPath()));
    }

    void handleDoubleClick(MouseEvent e) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        // A click that hits no row has no path.
        if (path == null) {
            return;
        }
        FlaggedTreeNode node = (FlaggedTreeNode) path.getLastPathComponent();
        try {
            if (node.isExpanded()) {
                controller.getTransfer().changeRemoteDirectory(pathOf(node.getPath()));
            } else {
                listFolders(node);
            }
            controller.refreshRemoteView();
        } catch (Exception ex) {
            ErrorDialogs.showError(controller);
        }
    }
}
