/*
 * Stand-in for org.apache.webdav.lib.WebdavResources of the Jakarta Slide WebDAV client library:
 * the children of a collection from one PROPFIND, looked up by their short name.
 */
package org.apache.webdav.lib;

import java.util.Hashtable;

public class WebdavResources {

    private final Hashtable<String, WebdavResource> resources = new Hashtable<>();

    WebdavResources(WebdavResource[] children) {
        for (WebdavResource child : children) {
            resources.put(child.getName(), child);
        }
    }

    public WebdavResource getResource(String name) {
        return resources.get(name);
    }
}
