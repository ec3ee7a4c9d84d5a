/*
 * Stand-in for org.apache.webdav.lib.WebdavProgressEvent of the Jakarta Slide WebDAV client library
 * (its served 2.1 release lacks this type): bytes moved so far by a GET or PUT of WebdavResource.
 */
package org.apache.webdav.lib;

import java.util.EventObject;

public class WebdavProgressEvent extends EventObject {

    private final String fileName;
    private final String path;
    private final long bytes;
    private final long totalBytes;

    public WebdavProgressEvent(Object source, String fileName, String path, long bytes, long totalBytes) {
        super(source);
        this.fileName = fileName;
        this.path = path;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
