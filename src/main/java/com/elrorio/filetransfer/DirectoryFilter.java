/*
 * Entry filter that accepts only directories; FileEntry shares one instance as DIRECTORY_FILTER.
 */
package com.elrorio.filetransfer;

final class DirectoryFilter implements EntryFilter {

    public boolean accept(FileEntry entry) {
        return entry.isDirectory();
    }
}
