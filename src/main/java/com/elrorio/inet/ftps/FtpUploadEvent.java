/*
 * Immutable record of one upload, handed to FtpListener.upload. It holds the file name, remote
 * path and local path, plus a size and a time, all fixed at construction.
 */
package com.elrorio.inet.ftps;

import java.util.EventObject;

public class FtpUploadEvent extends EventObject {
    private final String filename;
    private final String path;
    private final String localPath;
    /**
     * Size and time are stored exactly as given; this class sets no unit or range on them.
     */
    private final long size;
    private final long time;

    public FtpUploadEvent(Object source, String filename, String path, String localPath, long size, long time) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }
}
