/*
 * Represents one remote path bound to a client and caches its attributes. getAttributes stats the
 * path on first use; exists, isDirectory, length, lastModified and getPermissions then read from
 * that cache, so they reflect the server as of the first fetch. initAbsolutePath replaces the path
 * with the server's resolved form and drops the cache, so the next query stats again.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.permissions.FilePermissions;
import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;

/**
 * A file or folder on the SFTP server, by its path; its attributes are fetched when first asked for.
 */
public abstract class SftpFile2 implements RemoteFile {

    protected String path;
    protected final SftpClient2 client;
    private SftpFileAttributes attributes;

    public SftpFile2(String path, SftpClient2 client) {
        this.path = path;
        this.client = client;
    }

    public SftpFile2(SftpFile2 parent, String child, SftpClient2 client) {
        // Joins with exactly one slash: parent "/a/" or "/a" with child "b" both give "/a/b".
        this(parent.path.endsWith("/") ? parent.path + child : parent.path + '/' + child, client);
    }

    public SftpFile2(SftpFile2 parent, String child, SftpFileAttributes attributes, SftpClient2 client) {
        this(parent, child, client);
        this.attributes = attributes;
    }

    public String getPath() {
        return path;
    }

    protected SftpFileAttributes getAttributes() throws SftpException {
        if (attributes == null) {
            attributes = client.stat(path);
        }
        return attributes;
    }

    public boolean exists() throws SftpException {
        try {
            getAttributes();
            return true;
        } catch (RequestException e) {
            return false;
        }
    }

    public boolean isDirectory() throws SftpException {
        return getAttributes().isDirectory();
    }

    public long length() throws SftpException {
        return getAttributes().getSize();
    }

    public long lastModified() throws SftpException {
        // Attribute times are in seconds and are converted to milliseconds; for example, 1000
        // becomes 1000000.
        return getAttributes().getModifyTime() * 1000L;
    }

    public FilePermissions getPermissions() throws SftpException {
        return new FilePermissions(getAttributes().getPermissions());
    }

    /** Makes the path absolute as the server resolves it, and forgets the attributes. */
    protected void initAbsolutePath() throws SftpException {
        path = client.realpath(path);
        attributes = null;
    }
}
