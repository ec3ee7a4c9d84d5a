package com.elrorio.files;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * File and relative-path helpers. Relative paths use '/' between their parts.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The path of f relative to base ("" for base itself), or null when f is not below base. With
     * parentOnly the path of f's folder is given.
     */
    public static String relativePath(File base, File f, boolean parentOnly) {
        File target = parentOnly ? f.getAbsoluteFile().getParentFile() : f.getAbsoluteFile();
        String root = base.getAbsolutePath();
        String path = target == null ? "" : target.getPath();
        if (path.equals(root)) {
            return "";
        }
        String prefix = root.endsWith(File.separator) ? root : root + File.separator;
        if (!path.startsWith(prefix)) {
            return null;
        }
        return path.substring(prefix.length()).replace(File.separatorChar, '/');
    }

    /** The folder of f relative to base. */
    public static String getRelativePath(File base, File f) {
        return relativePath(base, f, true);
    }

    public static void ensureDirectory(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException(dir.getPath());
        }
    }

    public static File canonical(File f) throws IOException {
        return f.getCanonicalFile();
    }

    /** The paths of all folders below dir, each after its parent. */
    public static Vector<String> listDirectories(File dir) {
        Vector<String> result = new Vector<String>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    result.add(child.getPath());
                    result.addAll(listDirectories(child));
                }
            }
        }
        return result;
    }
}
