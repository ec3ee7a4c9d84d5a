/*
 * Pairs a remote file name with the attributes the server sent for it, and answers each question
 * by reading those attributes.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.permissions.FilePermissions;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;

import java.util.Date;

/**
 * An entry of a remote folder listing.
 */
public class SftpFile {

    private final String filename;
    private final SftpFileAttributes attributes;

    public SftpFile(String filename, SftpFileAttributes attributes) {
        this.filename = filename;
        this.attributes = attributes;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isDirectory() {
        // Uses the file-type bits of the permissions, so it returns false when the server sent no
        // permissions.
        return attributes.isDirectory();
    }

    public long getFilesize() {
        return attributes.getSize();
    }

    public Date getDate() {
        // The modify time is in seconds; times 1000 gives milliseconds, e.g. 60 becomes 60000, one
        // minute past 1970.
        return new Date(attributes.getModifyTime() * 1000L);
    }

    public FilePermissions getPermissions() {
        // Returns null when the server left permissions out, so callers must check for null.
        return attributes.has(SftpFileAttributes.PERMISSIONS) ? new FilePermissions(attributes.getPermissions()) : null;
    }
}
