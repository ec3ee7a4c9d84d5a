package com.elrorio.ftpapplet;

import java.io.File;

/**
 * One file of a transfer: its name, the local folder it is in (or goes to), the remote
 * folder (the source path) and its size.
 */
public class LocalUploadInfo {

    private final String name;
    private final String localDirectory;
    private final boolean dirLeaf;
    private String sourcePath;
    private long size;

    public LocalUploadInfo(String name, String localDirectory, boolean dirLeaf, boolean folder) {
        this.name = name;
        this.localDirectory = localDirectory;
        this.dirLeaf = dirLeaf;
    }

    /** Whether it is a folder, moved whole. */
    public boolean isDirLeaf() {
        return dirLeaf;
    }

    public void setSourcePath(String path) {
        sourcePath = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    /** The local file's absolute path, the key its progress is reported under. */
    public String getPath() {
        return getLocalPath();
    }

    public long getSize() {
        return size;
    }

    public String getLocalPath() {
        return new File(localDirectory, name).getAbsolutePath();
    }

    public String getRemotePath() {
        return sourcePath;
    }
}
