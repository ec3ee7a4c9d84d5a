/*
 * Accepts every entry that is not a directory; FileEntry shares one instance as FILE_FILTER.
 */
package com.elrorio.filetransfer;

final class NotDirectoryFilter implements EntryFilter {

    public boolean accept(FileEntry entry) {
        return !entry.isDirectory();
    }
}
