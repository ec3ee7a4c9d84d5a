package com.elrorio.filetransfer;

import java.util.Collection;

/**
 * A folder and the files (not folders) it holds.
 */
public class DirectoryListing<T> {
    public final FileEntry directory;
    public final Collection<T> files;

    public DirectoryListing(FileEntry directory, Collection<T> files) {
        this.directory = directory;
        this.files = files;
    }
}
