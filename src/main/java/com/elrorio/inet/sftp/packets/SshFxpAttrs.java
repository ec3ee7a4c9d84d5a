/*
 * Packet of type 105 that carries one set of file attributes. readFrom reads a uint32 id and then
 * the attributes, builds the packet and sets its id. writeTo lets SftpPacket write its part first
 * and then appends the attributes.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpAttrs extends SftpPacket {

    public static final int TYPE = 105;

    private final SftpFileAttributes attrs;

    private static final int[] MASK = {56, 60, 47, 1, 57};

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
        // The attributes are read before the packet exists, so the id can only be attached
        // afterward through setId.
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, charset);
        SftpPacket packet = new SshFxpAttrs(attrs);
        packet.setId(id);

        return packet;
    }

    public SshFxpAttrs(SftpFileAttributes attrs) {
        super(TYPE);
        Checks.checkNotNull(attrs);
        this.attrs = attrs;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
            throws IOException {
        // Writing the superclass part first keeps the attributes last on the stream, matching
        // readFrom, which reads them after the id.
        super.writeTo(out, charset);
        attrs.writeTo(out, charset);
    }

    @Override
    public String toString() {
        return TEXT + attrs;
    }
}
