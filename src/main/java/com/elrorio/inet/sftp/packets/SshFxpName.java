/*
 * Parses a NAME response: a 32-bit request id, a 32-bit count, then that many entries, each read
 * by SftpName.readFrom in the given charset. The id is set on the packet after construction.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

public class SshFxpName extends SftpPacket {

    public static final int TYPE = 104;

    private final SftpName[] names;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // A count of zero gives an empty array, which realpath in the client reports as an error.
        SftpName[] names = new SftpName[SshUint32.readIntFrom(in)];
        for (int i = 0; i < names.length; i++) {
            names[i] = SftpName.readFrom(in, charset);
        }
        SftpPacket packet = new SshFxpName(names);
        packet.setId(id);
        return packet;
    }

    public SshFxpName(SftpName[] names) {
        super(TYPE);
        this.names = names;
    }

    public SftpName[] getNames() {
        return names;
    }
}
