package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The client's first packet: the version it speaks. It has no request id.
 */
public class SshFxpInit extends SftpPacket {

    public static final int TYPE = 1;

    private final int version;

    public SshFxpInit(int version) {
        super(TYPE);
        this.version = version;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        out.write(type);
        SshUint32.writeIntTo(version, out);
    }
}
