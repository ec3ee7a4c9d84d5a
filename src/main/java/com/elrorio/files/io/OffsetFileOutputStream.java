package com.elrorio.files.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes a file from the given offset on (a resumed download): the bytes before it stay, the rest is replaced.
 */
public class OffsetFileOutputStream extends OutputStream {

    private final RandomAccessFile file;

    public OffsetFileOutputStream(File f, long offset) throws IOException {
        file = new RandomAccessFile(f, "rw");
        file.setLength(offset);
        file.seek(offset);
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
