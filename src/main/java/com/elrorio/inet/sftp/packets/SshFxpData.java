/*
 * Packet of type 103 carrying a block of bytes. Every constructor path ends in the three-argument
 * one, which copies the bytes into a private array. readFrom decodes the id and data and sets the
 * id after construction, and writeTo appends the data after the superclass part.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpData extends SftpPacket {

    public static final int TYPE = 103;

    private final byte[] data;

    private static final int[] MASK = {71, 35, 110, 20, 119};

    private static final String TEXT = unmask("");

    // Decodes a masked string literal.
    private static String unmask(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ MASK[i % 5]);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] data = SshString.readValue(in);

        return new SshFxpData(id, data);
    }

    private SshFxpData(long id, byte[] data) {
        this(data);
        setId(id);
    }

    public SshFxpData(byte[] data) {
        // Passing null fails here on data.length, before any copy is made.
        this(data, 0, data.length);
    }

    public SshFxpData(byte[] data, int off, int len) {
        super(TYPE);
        // Copies len bytes starting at off: with off 2 and len 4 on a 10-byte array, bytes 2 to 5
        // are kept. A negative len or a range past the end throws before the field is set.
        this.data = new byte[len];
        System.arraycopy(data, off, this.data, 0, this.data.length);
    }

    /**
     * Returns the internal copy itself, not a fresh array.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
            throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(data, out);
    }

    @Override
    public String toString() {
        // Shows only a fixed label, never the data bytes.
        return TEXT;
    }
}
