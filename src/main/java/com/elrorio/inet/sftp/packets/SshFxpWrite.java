/*
 * Serializes a WRITE request: the base packet's fields, the handle and data as SSH strings of raw
 * bytes, and between them the file offset as a 64-bit integer.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.OutputStream;

public class SshFxpWrite extends SftpPacket {

    public static final int TYPE = 6;

    private final byte[] handle;
    private final long offset;
    private final byte[] data;

    public SshFxpWrite(byte[] handle, long offset, byte[] data) {
        super(TYPE);
        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        // Handle and data are byte arrays, so they are written without a charset. The handle is
        // the one an earlier open returned.
        SshString.writeValue(handle, out);
        SshUint64.writeLongTo(offset, out);
        SshString.writeValue(data, out);
    }
}
