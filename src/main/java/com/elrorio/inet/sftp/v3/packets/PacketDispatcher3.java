package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.PacketDispatcher;

import java.io.IOException;

/**
 * The server side of the requests that version 3 adds.
 */
public interface PacketDispatcher3 extends PacketDispatcher {

    SftpPacket onSshFxpReadlink(SshFxpReadlink request) throws IOException;

    SftpPacket onSshFxpSymlink(SshFxpSymlink request) throws IOException;
}
