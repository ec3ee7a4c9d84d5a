/*
 * Reads and writes uint32 values byte by byte, most significant first, either as unsigned longs or
 * as ints that keep the same 32 bits.
 */
package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * uint32: four bytes, most significant first (RFC 4251 section 5).
 */
public class SshUint32 {
    public static long readLongFrom(InputStream in) throws IOException {
        long v = 0;
        for (int i = 0; i < 4; i++) {
            // Each step shifts the value left one byte and ORs in the next, so 00 00 01 02 gives
            // 258; four steps never exceed 32 bits.
            v = (v << 8) | readByte(in);
        }
        return v;
    }

    public static int readIntFrom(InputStream in) throws IOException {
        // The cast keeps the low 32 bits, so FF FF FF FF reads as -1.
        return (int) readLongFrom(in);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        for (int i = 24; i >= 0; i -= 8) {
            // Shifts of 24, 16, 8 and 0 send the top byte first; OutputStream.write keeps only the
            // low eight bits of each.
            out.write((int) (value >>> i));
        }
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        writeLongTo(value, out);
    }

    static int readByte(InputStream in) throws IOException {
        int b = in.read();
        // A negative read means end of stream and becomes EOFException.
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }
}
