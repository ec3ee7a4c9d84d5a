/*
 * Accepts a File only when File.isFile reports a normal file, so directories are always rejected,
 * and its bare name passes the wrapped NameFilter. The name filter is asked only after the type
 * test succeeds, and toString wraps the name filter's text.
 */
package com.elrorio.io.filter;

import com.elrorio.files.Checks;

import java.io.File;
import java.io.FileFilter;

public class FileOnlyFilter implements FileFilter {

    private static final String str;
    private final NameFilter nameFilter;

    public FileOnlyFilter(NameFilter nameFilter) {
        Checks.check(nameFilter);
        this.nameFilter = nameFilter;
    }

    /**
     * Example: report.txt that is a normal file returns nameFilter.matches("report.txt"), while a
     * directory with the same name returns false before any name check.
     */
    public boolean accept(File file) {
        boolean flag = FilterFlags.debug;
        boolean accepted = file.isFile();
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
        // Decodes the toString prefix at class load by XOR-ing each char with a key chosen by its
        // index modulo 5, then interns it.
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
            default:
                key = 5;
                break;

            case 0:
                key = 113;
                break;

            case 1:
                key = 75;
                break;

            case 2:
                key = 26;
                break;

            case 3:
                key = 77;
                break;
            }
            chars[i] = (char) (ch ^ key);
        }

        str = (new String(chars)).intern();
    }
}
