/*
 * Holds a bit mask of attribute groups, built with the setters or read as one 32-bit integer, and
 * written back as that same integer.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The attributes a version 4 STAT, LSTAT or FSTAT asks for.
 */
public class AttributePresenceFlags {

    private int flags;

    public static AttributePresenceFlags readFrom(InputStream in, String charset) throws IOException {
        AttributePresenceFlags presence = new AttributePresenceFlags();
        // The flags are stored exactly as received, including bits that no setter here would
        // produce.
        presence.flags = SshUint32.readIntFrom(in);
        return presence;
    }

    /**
     * Setters only add bits and none clears one, so a mask starts empty and grows; for example,
     * size then permissions gives SIZE | PERMISSIONS.
     */
    public void setSizePresent() {
        flags |= SftpFileAttributes2.SIZE;
    }

    public void setPermissionsPresent() {
        flags |= SftpFileAttributes2.PERMISSIONS;
    }

    public void setCreateTimePresent() {
        flags |= SftpFileAttributes2.CREATETIME;
    }

    public void setOwnerGroupPresent() {
        flags |= SftpFileAttributes2.OWNERGROUP;
    }

    public void writeTo(OutputStream out) throws IOException {
        SshUint32.writeIntTo(flags, out);
    }
}
