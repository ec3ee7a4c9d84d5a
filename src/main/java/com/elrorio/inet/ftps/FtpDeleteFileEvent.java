/*
 * Immutable event for FtpListener.deleteFile that holds a file name and a path as two separate
 * strings, both fixed in the constructor.
 */
package com.elrorio.inet.ftps;

import java.util.EventObject;

public class FtpDeleteFileEvent extends EventObject {
    private final String filename;
    private final String path;

    public FtpDeleteFileEvent(Object source, String filename, String path) {
        super(source);
        this.filename = filename;
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }
}
