/*
 * Only narrows the attributes to the version 4 class; SshFxpMkdir.writeTo then writes them in that
 * layout.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpMkdir;

/** MKDIR with version 4 attributes. */
public class SshFxpMkdir2 extends SshFxpMkdir {

    public SshFxpMkdir2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
