/*
 * Reads and writes version 4 attributes: a 32-bit flag word and a type byte, then each field whose
 * flag is set, in a fixed order. readFrom consumes every flagged field so that the stream stays
 * aligned. It keeps only size, permissions, access time and modify time and clears the other
 * flags, which is why writeTo emits just those four.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File attributes as version 4 of the protocol carries them: a type byte, 64-bit times, owner and group by name.
 * Owner, group, creation time, fractions of seconds and the ACL are read past, not kept.
 */
public class SftpFileAttributes2 extends SftpFileAttributes {

    public static final int ACCESSTIME = 0x8;
    public static final int CREATETIME = 0x10;
    public static final int MODIFYTIME = 0x20;
    public static final int ACL = 0x40;
    public static final int OWNERGROUP = 0x80;
    public static final int SUBSECOND_TIMES = 0x100;

    public static final int TYPE_DIRECTORY = 2;
    public static final int TYPE_SYMLINK = 3;
    public static final int TYPE_UNKNOWN = 5;

    /**
     * Unknown for attributes built locally; readFrom replaces it with the byte from the stream.
     */
    private int type = TYPE_UNKNOWN;

    public static SftpFileAttributes readFrom(InputStream in, String charset) throws IOException {
        SftpFileAttributes2 attrs = new SftpFileAttributes2();
        attrs.flags = SshUint32.readIntFrom(in);
        attrs.type = in.read();
        if (attrs.has(SIZE)) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        // Owner and group are two strings that must be consumed to reach the permissions field
        // after them.
        if (attrs.has(OWNERGROUP)) {
            SshString.readValue(in);
            SshString.readValue(in);
        }
        if (attrs.has(PERMISSIONS)) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if (attrs.has(ACCESSTIME)) {
            attrs.accessTime = attrs.readTime(in);
        }
        if (attrs.has(CREATETIME)) {
            attrs.readTime(in);
        }
        if (attrs.has(MODIFYTIME)) {
            attrs.modifyTime = attrs.readTime(in);
        }
        if (attrs.has(ACL)) {
            SshString.readValue(in);
        }
        attrs.skipExtended(in);
        // This runs after all reads because readTime still needs SUBSECOND_TIMES. It keeps writeTo
        // from echoing a flag without its field; for example, flags 0x38 become 0x28, dropping
        // CREATETIME.
        attrs.flags &= SIZE | PERMISSIONS | ACCESSTIME | MODIFYTIME;
        return attrs;
    }

    /**
     * Reads 64-bit seconds and, when SUBSECOND_TIMES is set, skips the 32-bit fraction that
     * follows.
     */
    private long readTime(InputStream in) throws IOException {
        long seconds = SshUint64.readLongFrom(in);
        if (has(SUBSECOND_TIMES)) {
            SshUint32.readLongFrom(in);
        }
        return seconds;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        SshUint32.writeIntTo(flags, out);
        // The type byte is written even when unknown, because this layout always has it after the
        // flags.
        out.write(type);
        if (has(SIZE)) {
            SshUint64.writeLongTo(size, out);
        }
        if (has(PERMISSIONS)) {
            SshUint32.writeIntTo(permissions, out);
        }
        if (has(ACCESSTIME)) {
            SshUint64.writeLongTo(accessTime, out);
        }
        if (has(MODIFYTIME)) {
            SshUint64.writeLongTo(modifyTime, out);
        }
    }

    /**
     * Adds MODIFYTIME so that writeTo emits the modify time. The access-time flag is left as the
     * base setter leaves it.
     */
    @Override
    public void setTimes(long accessTime, long modifyTime) {
        super.setTimes(accessTime, modifyTime);
        flags |= MODIFYTIME;
    }

    /**
     * Directory and link tests come from the type byte, not from the permission bits, so locally
     * built attributes of unknown type answer false to both.
     */
    @Override
    public boolean isDirectory() {
        return type == TYPE_DIRECTORY;
    }

    @Override
    public boolean isLink() {
        return type == TYPE_SYMLINK;
    }
}
