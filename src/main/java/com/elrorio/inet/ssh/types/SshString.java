/*
 * Reads and writes SSH string values: a four-byte big-endian length from SshUint32, then exactly
 * that many bytes, with optional conversion through a named charset.
 */
package com.elrorio.inet.ssh.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * string: a uint32 length followed by that many bytes (RFC 4251 section 5).
 */
public class SshString {
    public static byte[] readValue(InputStream in) throws IOException {
        long length = SshUint32.readLongFrom(in);
        // Lengths above Integer.MAX_VALUE - 8 are refused, with the length as the message, before
        // any array is allocated; a uint32 can reach 4294967295.
        if (length > Integer.MAX_VALUE - 8) {
            throw new IOException(String.valueOf(length));
        }
        byte[] value = new byte[(int) length];
        // readFully blocks until every byte has arrived and throws EOFException if the stream ends
        // first.
        new DataInputStream(in).readFully(value);
        return value;
    }

    public static String readValue(InputStream in, String charset) throws IOException {
        return new String(readValue(in), charset);
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        SshUint32.writeLongTo(value.length, out);
        out.write(value);
    }

    public static void writeValue(String value, String charset, OutputStream out) throws IOException {
        writeValue(value.getBytes(charset), out);
    }
}
