/*
 * Declares one handler for each request type the server side answers. A request's
 * Dispatchable.accept receives this dispatcher and returns its reply packet. Each handler returns
 * the packet to send back, and I/O failures come out as IOException.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * The server side of the requests: each returns the answer to its request.
 */
public interface PacketDispatcher {

    SftpPacket onSshFxpClose(SshFxpClose request) throws IOException;

    SftpPacket onSshFxpFsetstat(SshFxpFsetstat request) throws IOException;

    SftpPacket onSshFxpFstat(SshFxpFstat request) throws IOException;

    SftpPacket onSshFxpRead(SshFxpRead request) throws IOException;

    SftpPacket onSshFxpReaddir(SshFxpReaddir request) throws IOException;

    SftpPacket onSshFxpRealpath(SshFxpRealpath request) throws IOException;

    SftpPacket onSshFxpRemove(SshFxpRemove request) throws IOException;

    SftpPacket onSshFxpRmdir(SshFxpRmdir request) throws IOException;

    SftpPacket onSshFxpSetstat(SshFxpSetstat request) throws IOException;

    SftpPacket onSshFxpStat(SshFxpStat request) throws IOException;
}
