/*
 * Wraps a stream and totals the bytes handed on to it.
 */
package com.elrorio.files.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it.
 */
public class CountingOutputStream extends FilterOutputStream {

    private long count;

    public CountingOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        count++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Hands the whole range to the wrapped stream in one call, not byte by byte as
        // FilterOutputStream does, and adds len only after the write returned.
        out.write(b, off, len);
        count += len;
    }

    public long getCount() {
        return count;
    }
}
