/*
 * Packet of type 102 carrying a handle. readFrom reads the id and the handle and goes through a
 * private constructor that reuses the public one before setting the id. writeTo writes the
 * superclass part and then the handle, and toString lists the handle bytes.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpHandle extends SftpPacket {

    public static final int TYPE = 102;

    /**
     * Stored as given, not copied, and getHandle returns this same array, so the bytes are shared
     * with the caller.
     */
    private final byte[] handle;

    private static final int[] MASK = {74, 53, 111, 35, 21};

    private static final String[] TEXTS = {unmask(""), unmask("")};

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
        byte[] handle = SshString.readValue(in);

        return new SshFxpHandle(id, handle);
    }

    private SshFxpHandle(long id, byte[] handle) {
        // Chaining to the public constructor keeps the null check in one place.
        this(handle);
        setId(id);
    }

    public SshFxpHandle(byte[] handle) {
        super(TYPE);
        Checks.checkNotNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
            throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(TEXTS[1]);
        sb.append(TEXTS[0]);
        // For a three-byte handle {0, 1, 2}, the loop appends 0 1 2.
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (i < handle.length - 1)
                sb.append(' ');
        }
        return sb.toString();
    }
}
