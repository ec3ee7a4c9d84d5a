/*
 * Reads and writes file attributes, where a leading flags word says which fields follow. readFrom
 * fills only the fields whose flag is set and leaves the rest at zero. It skips any extended pairs
 * and clears their flag, so writeTo sends the same fields back in the same order. The setters set
 * their flag, so a changed field is written out.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File attributes as versions 2 and 3 of the protocol carry them.
 */
public class SftpFileAttributes {

    public static int controlFlag;

    /**
     * Bits of the flags word, in the order their fields appear on the wire.
     */
    public static final int SIZE = 0x1;
    public static final int UIDGID = 0x2;
    public static final int PERMISSIONS = 0x4;
    public static final int ACMODTIME = 0x8;
    public static final int EXTENDED = 0x80000000;

    protected int flags;
    protected long size;
    protected int uid, gid;
    protected int permissions;
    protected long accessTime, modifyTime;

    public static SftpFileAttributes readFrom(InputStream in, String charset) throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        // Fields are read in flag order; a field whose flag is clear is not present in the stream.
        attrs.flags = SshUint32.readIntFrom(in);
        if (attrs.has(SIZE)) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if (attrs.has(UIDGID)) {
            attrs.uid = SshUint32.readIntFrom(in);
            attrs.gid = SshUint32.readIntFrom(in);
        }
        if (attrs.has(PERMISSIONS)) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if (attrs.has(ACMODTIME)) {
            // Each time is an unsigned 32-bit value, read into a long so that large values stay
            // positive.
            attrs.accessTime = SshUint32.readLongFrom(in);
            attrs.modifyTime = SshUint32.readLongFrom(in);
        }
        attrs.skipExtended(in);
        return attrs;
    }

    // Reads past the extended pairs; they are not kept.
    protected void skipExtended(InputStream in) throws IOException {
        if (has(EXTENDED)) {
            // The count gives the number of pairs, and each pair is two strings; for example, a
            // count of 3 means 6 strings are read.
            for (int i = 2 * SshUint32.readIntFrom(in); i > 0; i--) {
                SshString.readValue(in);
            }
            // writeTo writes no extended data, so the flag is cleared to keep it from announcing
            // pairs that are never sent.
            flags &= ~EXTENDED;
        }
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        SshUint32.writeIntTo(flags, out);
        if (has(SIZE)) {
            SshUint64.writeLongTo(size, out);
        }
        if (has(UIDGID)) {
            SshUint32.writeIntTo(uid, out);
            SshUint32.writeIntTo(gid, out);
        }
        if (has(PERMISSIONS)) {
            SshUint32.writeIntTo(permissions, out);
        }
        if (has(ACMODTIME)) {
            SshUint32.writeLongTo(accessTime, out);
            SshUint32.writeLongTo(modifyTime, out);
        }
    }

    /**
     * True when any bit of the argument is set in flags.
     */
    public boolean has(int flag) {
        return (flags & flag) != 0;
    }

    public long getSize() {
        return size;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
        // Setting the flag makes writeTo include the new value.
        flags |= PERMISSIONS;
    }

    /** Seconds since 1970. */
    public long getModifyTime() {
        return modifyTime;
    }

    public void setTimes(long accessTime, long modifyTime) {
        this.accessTime = accessTime;
        this.modifyTime = modifyTime;
        flags |= ACMODTIME;
    }

    public boolean isDirectory() {
        // The mask 0170000 keeps the POSIX file-type bits; 0040000 marks a directory and 0120000 a
        // symbolic link.
        return (permissions & 0170000) == 0040000;
    }

    public boolean isLink() {
        return (permissions & 0170000) == 0120000;
    }
}
