/*
 * Serializes an OPEN request: the base packet's fields, the path as an SSH string, one 32-bit
 * pflags word built from the open mode and flags, then the attributes.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.OpenFlags;
import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

public class SshFxpOpen extends SftpPacket {

    public static final int TYPE = 3;

    private final String path;
    private final int pflags;
    private final SftpFileAttributes attrs;

    public SshFxpOpen(String path, OpenMode mode, OpenFlags flags, SftpFileAttributes attrs) {
        super(TYPE);
        this.path = path;
        // Mode and flag bits are merged into the single word the packet carries; for example, bits
        // 0x1 and 0x8 give 0x9.
        this.pflags = mode.getBits() | flags.getBits();
        this.attrs = attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
        SshUint32.writeIntTo(pflags, out);
        attrs.writeTo(out, charset);
    }
}
