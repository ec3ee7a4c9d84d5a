/*
 * Reads and writes uint64 values as two uint32 halves, high half first.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * uint64: eight bytes, most significant first (RFC 4251 section 5).
 */
public class SshUint64 {
    public static long readLongFrom(InputStream in) throws IOException {
        // Java evaluates the left operand first, so the first four bytes become the high half.
        return (SshUint32.readLongFrom(in) << 32) | SshUint32.readLongFrom(in);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        SshUint32.writeLongTo(value >>> 32, out);
        // SshUint32.writeLongTo writes only the low 32 bits, so this second call writes the low
        // half.
        SshUint32.writeLongTo(value, out);
    }
}
