package com.elrorio.filetransfer;

/**
 * Provides the ability to filter out unwanted entries from a list of file
 * entries when listing files.
 */
public interface EntryFilter {
    /**
     * @return true if the entry should be included, false otherwise
     */
    boolean accept(FileEntry entry);
}
