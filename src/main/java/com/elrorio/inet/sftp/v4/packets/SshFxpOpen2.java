package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.OpenFlags;
import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.sftp.packets.SshFxpOpen;

/** OPEN with version 4 attributes; the layout is that of version 3. */
public class SshFxpOpen2 extends SshFxpOpen {

    public SshFxpOpen2(String path, OpenMode mode, OpenFlags flags, SftpFileAttributes2 attrs) {
        super(path, mode, flags, attrs);
    }
}
