/*
 * Builds a tree of directory listings, one node per remote folder, by moving the session into each
 * folder, listing it and moving back out. build enters the start path and makes the root from its
 * listing, and list splits each listing into files, kept in the node, and sub-folders, which
 * addFolders enters one by one, depth first. Every change of folder is paired with makeDirectory()
 * in a finally block, which in S3Transfer goes up one folder, so the session returns to where each
 * step began, even when a listing throws.
 */
package com.elrorio.filetransfer;

import com.elrorio.collections.TreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Lists a remote folder and all folders under it, walking them with the session's change of directory.
 */
class RemoteTreeBuilder {

    static TreeNode<DirectoryListing<FileEntry>> build(String path, FileTransferSession session) throws TransferException {
        FileEntry directory = new FileEntry(new File(path).getName(), path, true, false, 0L, null, true, true);
        List<FileEntry> folders = new ArrayList<FileEntry>();
        session.changeRemoteDirectory(path);
        try {
            TreeNode<DirectoryListing<FileEntry>> root = TreeNode.createRoot(list(directory, session, folders));
            addFolders(root, folders, session);
            return root;
        } finally {
            session.makeDirectory();
        }
    }

    private static void addFolders(TreeNode<DirectoryListing<FileEntry>> node, List<FileEntry> folders,
            FileTransferSession session) throws TransferException {
        for (FileEntry folder : folders) {
            List<FileEntry> subFolders = new ArrayList<FileEntry>();
            // Enters by bare name, so this relies on the session being back in the parent, which
            // the previous sibling's finally restores.
            session.changeRemoteDirectory(folder.getName());
            try {
                addFolders(node.addChild(list(folder, session, subFolders)), subFolders, session);
            } finally {
                session.makeDirectory();
            }
        }
    }

    // Lists the current remote folder: its files go into the listing, its folders into folders.
    private static DirectoryListing<FileEntry> list(FileEntry directory, FileTransferSession session, List<FileEntry> folders)
            throws TransferException {
        List<FileEntry> files = new ArrayList<FileEntry>();
        for (Enumeration entries = session.listRemoteEntries(); entries.hasMoreElements(); ) {
            FileEntry entry = (FileEntry) entries.nextElement();
            (entry.isDirectory() ? folders : files).add(entry);
        }
        return new DirectoryListing<FileEntry>(directory, files);
    }
}
