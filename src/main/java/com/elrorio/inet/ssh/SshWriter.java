/*
 * Collects an SSH message payload in memory, encoding each field in SSH wire format and appending
 * it in call order; toByteArray or writeTo then yields the bytes.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Builds a message payload field by field.
 */
public class SshWriter extends ByteArrayOutputStream {
    public void writeBoolean(boolean value) {
        // A boolean takes one byte, 1 or 0.
        write(value ? 1 : 0);
    }

    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, this);
    }

    public void writeString(byte[] value) throws IOException {
        SshString.writeValue(value, this);
    }

    public void writeString(String value) throws IOException {
        // Text is sent as its UTF-8 bytes, with the same length prefix as a byte-array string.
        writeString(value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeMpint(BigInteger value) throws IOException {
        SshMpint.writeBigIntegerTo(value, this);
    }
}
