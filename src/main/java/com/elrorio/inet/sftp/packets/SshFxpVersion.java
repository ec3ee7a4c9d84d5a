package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * The server's answer to INIT: the version it will speak. Its extensions are not read.
 */
public class SshFxpVersion extends SftpPacket {

    public static final int TYPE = 2;

    private final int version;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        return new SshFxpVersion(SshUint32.readIntFrom(in));
    }

    public SshFxpVersion(int version) {
        super(TYPE);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
