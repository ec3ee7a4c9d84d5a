/*
 * Wraps a byte array as a stream and decodes SSH wire types from it: bytes, booleans, uint32
 * values, length-prefixed strings and mpints. Every read advances the one shared stream position,
 * so fields must be read in the order the message lays them out.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Reads the fields of a message payload.
 */
public class SshReader extends ByteArrayInputStream {
    public SshReader(byte[] data, int offset, int length) {
        super(data, offset, length);
    }

    public SshReader(byte[] data) {
        super(data);
    }

    /**
     * Turns the stream's -1 end marker into EOFException, so a truncated payload fails instead of
     * yielding -1 as a field value.
     */
    public int readByte() throws IOException {
        int b = read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    public boolean readBoolean() throws IOException {
        // Any non-zero byte counts as true.
        return readByte() != 0;
    }

    /**
     * Returned as a long because uint32 values up to 4294967295 do not fit a signed int.
     */
    public long readUint32() throws IOException {
        return SshUint32.readLongFrom(this);
    }

    public byte[] readStringAsByteArray() throws IOException {
        return SshString.readValue(this);
    }

    public String readString() throws IOException {
        // Decodes the string bytes as UTF-8; binary fields such as key blobs need
        // readStringAsByteArray instead.
        return new String(readStringAsByteArray(), StandardCharsets.UTF_8);
    }

    public BigInteger readMpint() throws IOException {
        return SshMpint.readBigIntegerFrom(this);
    }
}
