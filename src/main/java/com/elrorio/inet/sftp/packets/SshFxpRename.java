/*
 * Serializes a RENAME request: the base packet's fields, then the old and new paths, each as an
 * SSH string in the given charset.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

public class SshFxpRename extends SftpPacket {

    public static final int TYPE = 18;

    private final String oldPath;
    private final String newPath;

    public SshFxpRename(String oldPath, String newPath) {
        super(TYPE);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        // The source path must precede the target; swapping these two writes would rename in the
        // opposite direction.
        SshString.writeValue(oldPath, charset, out);
        SshString.writeValue(newPath, charset, out);
    }
}
