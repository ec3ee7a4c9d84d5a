/*
 * Stand-in for org.apache.webdav.lib.WebdavResource of the Jakarta Slide WebDAV client library
 * (the served 2.1 release lacks seven of the members called here and merges sub-collections in
 * its listings). Only the members that WebDavFileTransfer and PutStreamThread call, doing real
 * WebDAV requests on commons-httpclient 3.1: PROPFIND (depth 0 and 1), MKCOL, DELETE, MOVE, GET
 * with Range and PUT with Content-Range, with progress events and abort.
 */
package org.apache.webdav.lib;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.util.DateUtil;
import org.apache.commons.httpclient.util.URIUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebdavResource {

    private static final String DAV = "DAV:";
    private static final String UTF8 = "UTF-8";

    private final HttpClient client;
    private final HttpURL httpURL;
    private final Vector<WebdavListener> listeners = new Vector<>();
    private volatile HttpMethod running;
    private int debug;
    private int statusCode;
    private String path;
    private String href;
    private String name;
    private boolean collection;
    private long contentLength;
    private long lastModified;

    public WebdavResource(HttpURL httpURL) throws IOException {
        this.client = new HttpClient();
        this.httpURL = httpURL;
        client.getHostConfiguration().setHost(httpURL);
        if (httpURL.getUser() != null) {
            client.getParams().setAuthenticationPreemptive(true);
            client.getState().setCredentials(AuthScope.ANY,
                new UsernamePasswordCredentials(httpURL.getUser(), httpURL.getPassword()));
        }
        setPath(httpURL.getPath());
    }

    // A child from a PROPFIND response.
    private WebdavResource(WebdavResource parent, Element response) throws IOException {
        this.client = parent.client;
        this.httpURL = parent.httpURL;
        String href = URIUtil.decode(text(response, "href"), UTF8);
        if (href.indexOf("://") > 0) {
            href = href.substring(href.indexOf('/', href.indexOf("://") + 3));
        }
        this.href = trim(href);
        this.name = this.href.substring(this.href.lastIndexOf('/') + 1);
        this.collection = response.getElementsByTagNameNS(DAV, "collection").getLength() > 0;
        String length = text(response, "getcontentlength");
        this.contentLength = length.length() > 0 ? Long.parseLong(length) : 0L;
        String modified = text(response, "getlastmodified");
        try {
            this.lastModified = modified.length() > 0 ? DateUtil.parseDate(modified).getTime() : 0L;
        } catch (Exception e) {
            this.lastModified = 0L;
        }
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }

    public void setPath(String path) throws IOException {
        propfind(path, 0);
        httpURL.setPath(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public HttpURL getHttpURL() {
        return httpURL;
    }

    public String getName() {
        return name;
    }

    public boolean isCollection() {
        return collection;
    }

    public long getGetContentLength() {
        return contentLength;
    }

    public long getGetLastModified() {
        return lastModified;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void close() {
        client.getHttpConnectionManager().closeIdleConnections(0L);
    }

    public void addWebdavListener(WebdavListener listener) {
        listeners.add(listener);
    }

    public void removeWebdavListener(WebdavListener listener) {
        listeners.remove(listener);
    }

    // Aborts the request that is running.
    public void interrupt() {
        HttpMethod method = running;
        if (method != null) {
            method.abort();
        }
    }

    public WebdavResource[] listWebdavResources() throws IOException {
        Vector<WebdavResource> children = propfind(getPath(), 1);
        return children.toArray(new WebdavResource[children.size()]);
    }

    public WebdavResources getChildResources() throws IOException {
        return new WebdavResources(listWebdavResources());
    }

    // Each child as { length, type, last modified, path, name }.
    public Vector<String[]> listBasic() throws IOException {
        Vector<String[]> list = new Vector<>();
        for (WebdavResource child : listWebdavResources()) {
            list.add(new String[] { String.valueOf(child.contentLength), child.collection ? "COLLECTION" : "FILE",
                DateUtil.formatDate(new Date(child.lastModified)), getPath(), child.name });
        }
        return list;
    }

    public boolean mkcolMethod(String path) throws IOException {
        return run(new DavMethod("MKCOL", path));
    }

    public boolean deleteMethod(String path) throws IOException {
        return run(new DavMethod("DELETE", path));
    }

    public boolean moveMethod(String source, String destination) throws IOException {
        DavMethod method = new DavMethod("MOVE", source);
        method.setRequestHeader("Destination", httpURL.getScheme() + "://" + httpURL.getHost() + ":"
            + httpURL.getPort() + URIUtil.encodePath(destination, UTF8));
        return run(method);
    }

    public boolean getMethod(String path, File file) throws IOException {
        return get(path, file, 0L, -1L, -1L);
    }

    public boolean getMethod(String path, File file, long beg, long end, long total) throws IOException {
        return get(path, file, beg, end, total);
    }

    // The body from offset beg on; the connection is given back when the stream is read or closed.
    public InputStream getMethodData(String path, long beg) throws IOException {
        DavMethod method = new DavMethod("GET", path);
        if (beg > 0L) {
            method.setRequestHeader("Range", "bytes=" + beg + "-");
        }
        if (execute(method) / 100 != 2) {
            method.releaseConnection();
            throw new HttpException(method.getStatusLine().toString());
        }
        return method.getResponseBodyAsStream();
    }

    public boolean putMethod(String path, File file) throws IOException {
        return put(path, new FileInputStream(file), file.getName(), 0L, file.length(), file.length());
    }

    public boolean putMethod(String path, byte[] data) throws IOException {
        return put(path, new ByteArrayInputStream(data), null, 0L, data.length, data.length);
    }

    public boolean putMethod(String path, InputStream in) throws IOException {
        return put(path, in, null, 0L, -1L, -1L);
    }

    // A length of 0 or less sends the stream chunked.
    public boolean putMethod(String path, InputStream in, long length) throws IOException {
        return put(path, in, null, 0L, length > 0L ? length : -1L, length);
    }

    // Sends bytes beg to end of the file with a Content-Range header.
    public boolean putMethod(String path, File file, long beg, long end, long total) throws IOException {
        FileInputStream in = new FileInputStream(file);
        in.getChannel().position(beg);
        return put(path, in, file.getName(), beg, end - beg + 1L, total);
    }

    private boolean get(String path, File file, long beg, long end, long total) throws IOException {
        DavMethod method = new DavMethod("GET", path);
        if (end >= 0L) {
            method.setRequestHeader("Range", "bytes=" + beg + "-" + end);
        }
        try {
            if (execute(method) != (end >= 0L ? 206 : 200)) {
                return false;
            }
            if (total < 0L) {
                total = method.getResponseContentLength();
            }
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(beg);
                out.seek(beg);
                InputStream in = method.getResponseBodyAsStream();
                byte[] buffer = new byte[8192];
                long done = beg;
                for (int n; in != null && (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                    done += n;
                    fire(file.getName(), path, done, total);
                }
            }
            return true;
        } finally {
            method.releaseConnection();
        }
    }

    private boolean put(String path, InputStream in, String fileName, long beg, long length, long total)
        throws IOException {
        DavMethod method = new DavMethod("PUT", path);
        if (beg > 0L || (length >= 0L && length < total)) {
            method.setRequestHeader("Content-Range", "bytes " + beg + "-" + (beg + length - 1L) + "/" + total);
        }
        method.setRequestEntity(new Body(in, fileName, path, beg, length, total));
        try {
            return run(method);
        } finally {
            in.close();
        }
    }

    private boolean run(DavMethod method) throws IOException {
        try {
            return execute(method) / 100 == 2;
        } finally {
            method.releaseConnection();
        }
    }

    private int execute(HttpMethod method) throws IOException {
        running = method;
        statusCode = client.executeMethod(method);
        if (debug > 0) {
            System.out.println(method.getName() + " " + method.getPath() + " " + method.getStatusLine());
        }
        return statusCode;
    }

    private Vector<WebdavResource> propfind(String path, int depth) throws IOException {
        DavMethod method = new DavMethod("PROPFIND", path);
        method.setRequestHeader("Depth", String.valueOf(depth));
        try {
            if (execute(method) != 207) {
                throw new HttpException(method.getStatusLine().toString());
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            NodeList responses = factory.newDocumentBuilder().parse(method.getResponseBodyAsStream())
                .getElementsByTagNameNS(DAV, "response");
            Vector<WebdavResource> children = new Vector<>();
            for (int i = 0; i < responses.getLength(); i++) {
                WebdavResource child = new WebdavResource(this, (Element) responses.item(i));
                if (depth == 0 || !child.href.equals(trim(path))) {
                    children.add(child);
                }
            }
            return children;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            method.releaseConnection();
        }
    }

    private void fire(String fileName, String path, long bytes, long total) {
        for (WebdavListener listener : listeners) {
            listener.progress(new WebdavProgressEvent(this, fileName, path, bytes, total));
        }
    }

    private static String trim(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagNameNS(DAV, tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    // A request by method name, on a path that is given unescaped.
    private static class DavMethod extends EntityEnclosingMethod {
        private final String method;

        DavMethod(String method, String path) throws IOException {
            this.method = method;
            setPath(URIUtil.encodePath(path, UTF8));
        }

        @Override
        public String getName() {
            return method;
        }
    }

    // A request body that reports its progress.
    private class Body implements RequestEntity {
        private final InputStream in;
        private final String fileName;
        private final String path;
        private final long beg;
        private final long length;
        private final long total;

        Body(InputStream in, String fileName, String path, long beg, long length, long total) {
            this.in = in;
            this.fileName = fileName;
            this.path = path;
            this.beg = beg;
            this.length = length;
            this.total = total;
        }

        public boolean isRepeatable() {
            return false;
        }

        public void writeRequest(OutputStream out) throws IOException {
            byte[] buffer = new byte[8192];
            long done = 0L;
            for (int n; (length < 0L || done < length)
                    && (n = in.read(buffer, 0, (int) (length < 0L ? buffer.length : Math.min(buffer.length, length - done)))) > 0;) {
                out.write(buffer, 0, n);
                done += n;
                fire(fileName, path, beg + done, total);
            }
        }

        public long getContentLength() {
            return length;
        }

        public String getContentType() {
            return null;
        }
    }
}
