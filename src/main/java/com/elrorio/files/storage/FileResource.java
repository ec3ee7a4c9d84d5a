/*
 * A Resource on one local file: exists counts only regular files, and length and the streams go
 * straight to the file.
 */
package com.elrorio.files.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileResource implements Resource {

    private final File file;

    public FileResource(File file) {
        this.file = file;
    }

    public boolean exists() {
        return file.isFile();
    }

    public long length() {
        return file.length();
    }

    public InputStream openInput() throws IOException {
        return new FileInputStream(file);
    }

    /** Makes the folder if it is missing. */
    public OutputStream openOutput() throws IOException {
        // The absolute form gives a parent even for a bare name like "a.txt"; if the folder cannot
        // be made, the FileOutputStream constructor throws.
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        return new FileOutputStream(file);
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
