/*
 * Only narrows the attribute type to the version 4 class; construction otherwise goes straight to
 * the FSETSTAT packet.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpFsetstat;

/** FSETSTAT with version 4 attributes. */
public class SshFxpFsetstat2 extends SshFxpFsetstat {

    public SshFxpFsetstat2(byte[] handle, SftpFileAttributes2 attrs) {
        super(handle, attrs);
    }
}
