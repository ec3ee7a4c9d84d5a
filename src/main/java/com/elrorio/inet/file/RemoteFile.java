package com.elrorio.inet.file;

import com.elrorio.inet.permissions.FilePermissions;

import java.io.IOException;

/**
 * A file or folder on a server; it may or may not exist there.
 */
public interface RemoteFile {

    String getPath();

    boolean exists() throws IOException;

    boolean isDirectory() throws IOException;

    long length() throws IOException;

    /** Milliseconds since 1970. */
    long lastModified() throws IOException;

    FilePermissions getPermissions() throws IOException;

    RemoteFile getLinkTarget() throws IOException;
}
