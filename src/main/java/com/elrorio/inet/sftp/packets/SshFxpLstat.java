/*
 * Serializes an LSTAT request for one path. The base packet's writeTo runs first, then the path
 * follows as an SSH string encoded in the caller's charset.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

public class SshFxpLstat extends SftpPacket {

    public static final int TYPE = 7;

    private final String path;

    public SshFxpLstat(String path) {
        super(TYPE);
        this.path = path;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
    }
}
