/*
 * A mutable holder for a File and a path string, both null until they are set.
 */
package com.elrorio.ftpapplet;

import java.io.File;

public class PathHolder
{
    private File file = null;
    private String path = null;

    public void setFile(File file)
    {
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    /**
     * When gate is false, the root path "/" becomes an empty string and any other path is returned
     * unchanged. A null path throws NullPointerException at equals.
     */
    public String getNormalizedPath()
    {
        String s = getPath();
        if(!FtpAppletController.gate && s.equals("/"))
            return "";
        else
            return getPath();
    }
}
