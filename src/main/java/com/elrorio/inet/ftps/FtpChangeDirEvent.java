/*
 * An event carrying a directory name alongside its source, both given to the constructor.
 */
package com.elrorio.inet.ftps;

import java.util.EventObject;

public class FtpChangeDirEvent extends EventObject {
    private final String directory;

    public FtpChangeDirEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
