/*
 * Asks for a gzip-compressed response and unpacks it, by adding the request header and wrapping
 * the body stream; everything else in the download is HttpDownloader's.
 */
package com.elrorio.inet.compressed;

import com.elrorio.inet.headers.HttpContent;
import com.elrorio.inet.headers.HttpDownloader;
import com.elrorio.inet.headers.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * An {@link com.elrorio.inet.headers.HttpDownloader} whose response body comes gzip-compressed.
 */
public class CompressedDownloader extends HttpDownloader {

    @Override
    public HttpContent download(HttpRequest request) throws Exception {
        // Set before super.download, so the header is part of the request sent.
        request.setHeader("Accept-Encoding", "gzip");
        return super.download(request);
    }

    @Override
    protected InputStream decode(InputStream body) throws IOException {
        // GZIPInputStream reads the gzip header when constructed, so a body that isn't gzip fails
        // here with an IOException.
        return new GZIPInputStream(body);
    }
}
