/*
 * A snapshot of a transfer in progress, handed to FtpListener.progress. It holds the remote and
 * local paths, the file name, an int mode, a byte count, a time and a total byte count, all fixed
 * at construction and read back through getters.
 */
package com.elrorio.inet.ftps;

import java.util.EventObject;

public class FtpProgressEvent extends EventObject {
    private final String remotePath;
    private final String localPath;
    private final String filename;
    /**
     * Kept as a raw int; this class defines no values for it.
     */
    private final int mode;
    /**
     * The bytes count and totalBytes are stored separately, and nothing here relates the two or
     * checks that one stays within the other.
     */
    private final long bytes;
    private final long time;
    private final long totalBytes;

    public FtpProgressEvent(Object source, String remotePath, String localPath, String filename, int mode, long bytes, long time, long totalBytes) {
        super(source);
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.filename = filename;
        this.mode = mode;
        this.bytes = bytes;
        this.time = time;
        this.totalBytes = totalBytes;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getFilename() {
        return filename;
    }

    public int getMode() {
        return mode;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTime() {
        return time;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
