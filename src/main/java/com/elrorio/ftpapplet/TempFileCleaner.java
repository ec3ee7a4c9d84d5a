/*
 * Keeps a static list of temporary files and deletes them on request. register and unregister edit
 * the list; deleteAll removes each file that still exists and prints its path on success, but
 * leaves entries in the list, so a later call tries again.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Vector;

public class TempFileCleaner {

    /**
     * Vector makes single add and remove calls synchronized, not the iteration in deleteAll.
     */
    private static Vector<File> pendingFiles = new Vector<File>();

    private static final String[] tokens = {
        decode("".toCharArray()),
        decode("".toCharArray())
    };

    public static void register(File file) {
        pendingFiles.add(file);
    }

    public static void unregister(File file) {
        pendingFiles.remove(file);
    }

    public static void clear() {
        pendingFiles.clear();
    }

    public static void deleteAll() {

        boolean skip = FtpAppletController.skipChecks;

        // With skipChecks set, the existence check is skipped and the loop stops after the first
        // file.
        for (File f : pendingFiles) {

            if (!skip) {

                if (!f.exists()) {
                    continue;
                }
            }

            String path = f.getAbsolutePath();
            if (f.delete()) {
                System.out.println(tokens[1] + path + tokens[0]);
            }

            if (skip) {
                break;
            }
        }
    }

    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (i % 5 == 0 ? 0x5D : (i % 5 == 1 ? 0x08 : (i % 5 == 2 ? 0x24 : (i % 5 == 3 ? 0x04 : 0x38))));
        }

        return new String(chars).intern();
    }
}
