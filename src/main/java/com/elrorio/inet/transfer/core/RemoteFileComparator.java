/*
 * Sorts entries so every directory comes before every file, and entries of the same kind by
 * String.compareTo on their names, which is case-sensitive.
 */
package com.elrorio.inet.transfer.core;

import java.util.Comparator;

/**
 * Orders folders before files, each by name.
 */
public class RemoteFileComparator implements Comparator<RemoteFile> {

    public int compare(RemoteFile a, RemoteFile b) {
        if (a.directory != b.directory) {
            return a.directory ? -1 : 1;
        }
        return a.name.compareTo(b.name);
    }
}
