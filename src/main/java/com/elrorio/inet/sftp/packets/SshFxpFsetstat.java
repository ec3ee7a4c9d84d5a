/*
 * Request of type 10 that sets attributes on an open handle. readFrom reads the id, the handle and
 * then the attributes, builds the packet with the public constructor and sets its id afterward.
 * writeTo writes the superclass part and then the handle and attributes in that same order. accept
 * routes the packet to the dispatcher's fsetstat handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFsetstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 10;

    private final byte[] handle;

    private final SftpFileAttributes attrs;

    private static final int[] MASK = {38, 98, 8, 89, 83};

    private static final String[] TEXTS = {unmask(""), unmask(""), unmask("")};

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
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, charset);
        SftpPacket packet = new SshFxpFsetstat(handle, attrs);
        packet.setId(id);

        return packet;
    }

    public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs) {
        super(TYPE);
        // Both arguments are checked before either field is set.
        Checks.checkNotNull(handle);
        Checks.checkNotNull(attrs);
        this.handle = handle;
        this.attrs = attrs;
    }

    public byte[] getHandle() {
        return handle;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
            throws IOException {
        super.writeTo(out, charset);
        // The handle must come before the attributes, because readFrom reads them in that order.
        SshString.writeValue(handle, out);
        attrs.writeTo(out, charset);
    }

    public SftpPacket accept(PacketDispatcher dispatcher)
            throws IOException {
        Checks.checkNotNull(dispatcher);
        // The packet produced by onSshFxpFsetstat is returned unchanged.
        return dispatcher.onSshFxpFsetstat(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(TEXTS[2]);
        sb.append(TEXTS[0]);
        // Handle bytes print as space-separated signed decimals, so {10, -1} prints 10 -1,
        // followed by the attributes' own toString.
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (i < handle.length - 1)
                sb.append(' ');
        }
        sb.append(TEXTS[1]).append(attrs);
        return sb.toString();
    }
}
