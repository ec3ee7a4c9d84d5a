/*
 * Version 4 file objects. Each constructor passes its arguments to SftpFile3 unchanged, and the
 * parameter types only narrow the client and attributes to their version 4 classes.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.sftp.v3.SftpFile3;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;

public class SftpFile4 extends SftpFile3 {

    public SftpFile4(String path, SftpClient4 client) {
        super(path, client);
    }

    public SftpFile4(SftpFile4 parent, String child, SftpClient4 client) {
        super(parent, child, client);
    }

    public SftpFile4(SftpFile4 parent, String child, SftpFileAttributes2 attributes, SftpClient4 client) {
        super(parent, child, attributes, client);
    }
}
