/*
 * Immutable event for FtpListener.createDir that holds a directory name and a path as two separate
 * strings, both fixed in the constructor.
 */
package com.elrorio.inet.ftps;

import java.util.EventObject;

public class FtpCreateDirEvent extends EventObject {
    private final String directory;
    private final String path;

    public FtpCreateDirEvent(Object source, String directory, String path) {
        super(source);
        this.directory = directory;
        this.path = path;
    }

    public String getDirectory() {
        return directory;
    }

    public String getPath() {
        return path;
    }
}
