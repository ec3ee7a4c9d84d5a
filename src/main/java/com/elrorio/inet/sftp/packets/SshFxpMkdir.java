/*
 * Serializes a MKDIR request: the base packet's fields, then the path as an SSH string in the
 * given charset, then the attributes.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

public class SshFxpMkdir extends SftpPacket {

    public static final int TYPE = 14;

    private final String path;
    private final SftpFileAttributes attrs;

    public SshFxpMkdir(String path, SftpFileAttributes attrs) {
        super(TYPE);
        this.path = path;
        this.attrs = attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
        // attrs must not be null. Its own writeTo picks the layout, so a version 4 subclass writes
        // its version 4 form here.
        attrs.writeTo(out, charset);
    }
}
