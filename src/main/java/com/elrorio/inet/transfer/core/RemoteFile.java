/*
 * Carries one server entry's name, folder flag, size, modification time and access flags as final
 * public fields, all set once by the constructor; isDirectory returns the same flag as the public
 * field for callers that use an accessor.
 */
package com.elrorio.inet.transfer.core;

/**
 * A file or folder on the server.
 */
public class RemoteFile {
    public final String name;
    public final boolean directory;
    public final long size;
    public final long modified;
    public final boolean readable;
    public final boolean writable;

    public RemoteFile(String name, boolean directory, long size, long modified, boolean readable, boolean writable) {
        this.name = name;
        this.directory = directory;
        this.size = size;
        this.modified = modified;
        this.readable = readable;
        this.writable = writable;
    }

    public boolean isDirectory() {
        return directory;
    }
}
