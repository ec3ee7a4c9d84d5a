package com.elrorio.inet.codec;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The parts of a URL; the port is the protocol's default when the URL names none.
 */
public class UrlParser {

    private final URL url;

    public UrlParser(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    public String getProtocol() {
        return url.getProtocol();
    }

    public String getHost() {
        return url.getHost();
    }

    public int getPort() {
        return url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
    }

    public String getFile() {
        return url.getFile();
    }

    public String getPath() {
        return url.getPath();
    }

    public String getQuery() {
        return url.getQuery();
    }
}
