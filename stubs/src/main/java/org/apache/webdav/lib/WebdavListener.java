/*
 * Stand-in for org.apache.webdav.lib.WebdavListener of the Jakarta Slide WebDAV client library
 * (its served 2.1 release lacks this type): receives WebdavResource's transfer progress.
 */
package org.apache.webdav.lib;

public interface WebdavListener {

    void progress(WebdavProgressEvent event);
}
