package com.elrorio.files;

import java.io.File;

public final class FileSizes {

    private FileSizes() {
    }

    /** The length of a file, or of all files in a folder (and, if recursive, below it). */
    public static long measure(File f, boolean recursive) {
        if (!f.isDirectory()) {
            return f.length();
        }
        long sum = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile() || recursive) {
                    sum += measure(child, recursive);
                }
            }
        }
        return sum;
    }
}
