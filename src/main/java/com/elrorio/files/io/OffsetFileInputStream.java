package com.elrorio.files.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a file from the given offset on.
 */
public class OffsetFileInputStream extends FileInputStream {

    public OffsetFileInputStream(File file, long offset) throws IOException {
        super(file);
        getChannel().position(offset);
    }
}
