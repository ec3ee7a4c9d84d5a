/*
 * Accepts a File only when it is a directory whose bare name passes the wrapped NameFilter, for
 * uses such as File.listFiles. The directory test runs first, so the name filter sees only
 * directories, and toString wraps the name filter's own text.
 */
package com.elrorio.io.filter;

import com.elrorio.files.Checks;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter {

    private static final String str;
    private final NameFilter nameFilter;

    public DirectoryFilter(NameFilter nameFilter) {
        Checks.check(nameFilter);
        this.nameFilter = nameFilter;
    }

    /**
     * Example: a directory named build returns nameFilter.matches("build"), while a regular file
     * returns false without the name filter ever being called.
     */
    public boolean accept(File file) {
        boolean flag = FilterFlags.debug;
        boolean accepted = file.isDirectory();
        // with the flag set, the name filter is not consulted
        if (!flag) {
            if (!accepted) {
                return false;
            }
            accepted = nameFilter.matches(file.getName());
        }
        if (flag) {
            return accepted;
        }
        if (accepted) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return str + nameFilter + '}';
    }

    static {
        // Builds the toString prefix once at class load by XOR-ing each char with a key picked by
        // its index modulo 5, then interning the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
            default:
                key = 109;
                break;

            case 0:
                key = 14;
                break;

            case 1:
                key = 119;
                break;

            case 2:
                key = 115;
                break;

            case 3:
                key = 72;
                break;
            }
            chars[i] = (char) (ch ^ key);
        }

        str = (new String(chars)).intern();
    }
}
