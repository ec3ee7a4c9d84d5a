/*
 * Immutable event for FtpListener.renameFile that holds the old and new names together with a
 * path. All three are set once in the constructor and only read afterwards.
 */
package com.elrorio.inet.ftps;

import java.util.EventObject;

public class FtpRenameFileEvent extends EventObject {
    private final String oldName;
    private final String newName;
    private final String path;

    public FtpRenameFileEvent(Object source, String oldName, String newName, String path) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.path = path;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    public String getPath() {
        return path;
    }
}
