package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * Lists the local pane's folder into FileEntry rows (a parent row first when there is a
 * parent, then the folders, then the files, by name) and hands them to the pane. The
 * icons' image names are hidden, so the rows carry none.
 */
public class LocalListingThread extends Thread {

    private final FtpAppletController controller;
    private final FileTablePanel panel;

    public LocalListingThread(FtpAppletController controller, FileTablePanel panel) {
        this.controller = controller;
        this.panel = panel;
    }

    public void run() {
        File dir = panel.getCurrentDirectory();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        Vector<FileEntry> items = new Vector<FileEntry>();
        if (dir.getAbsoluteFile().getParentFile() != null) {
            items.add(new FileEntry(FileTable.PARENT_NAME, FileEntry.TYPE_DIRECTORY, 0, 0));
        }
        for (File f : files) {
            if (f.isHidden() && !controller.isShowHiddenFiles()) {
                continue;
            }
            int type = java.nio.file.Files.isSymbolicLink(f.toPath()) ? 2
                    : f.isDirectory() ? FileEntry.TYPE_DIRECTORY : FileEntry.TYPE_FILE;
            FileEntry entry = new FileEntry(f.getName(), type, items.size(), items.size());
            if (type == FileEntry.TYPE_FILE) {
                entry.setSize(Long.valueOf(f.length()));
            }
            entry.setModified(new Date(f.lastModified()));
            items.add(entry);
        }
        panel.setItems(items);
    }
}
