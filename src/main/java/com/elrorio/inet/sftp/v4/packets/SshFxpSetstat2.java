/*
 * Only narrows the attributes to the version 4 class; the SETSTAT request is otherwise unchanged.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpSetstat;

/** SETSTAT with version 4 attributes. */
public class SshFxpSetstat2 extends SshFxpSetstat {

    public SshFxpSetstat2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
