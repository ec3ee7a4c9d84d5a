package com.elrorio.inet.headers;

import com.elrorio.inet.codec.UrlParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.ChunkedInputStream;

/**
 * Sends an {@link HttpRequest} as it serialises itself, over a socket (TLS for https), and reads
 * the response: the status and headers through {@link ResponseParser}, then the body.
 */
public class HttpDownloader {

    public HttpContent download(HttpRequest request) throws Exception {
        UrlParser url = new UrlParser(request.getUrl());
        try (Socket socket = url.getProtocol().equalsIgnoreCase("https")
                ? SSLSocketFactory.getDefault().createSocket(url.getHost(), url.getPort())
                : new Socket(url.getHost(), url.getPort())) {
            socket.setSoTimeout(request.getTimeout());
            socket.getOutputStream().write(request.toBytes());
            socket.getOutputStream().flush();
            InputStream in = new BufferedInputStream(socket.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int last = 0, b; last != 0x0d0a0d0a; head.write(b)) {
                if ((b = in.read()) < 0) {
                    throw new IOException(head.toString());
                }
                last = (last << 8) | b;
            }
            ResponseParser response = new ResponseParser();
            response.parse(head.toByteArray());
            InputStream body = decode(response.isChunked() ? new ChunkedInputStream(in) : in);
            return new HttpContent(response.getStatusCode(), new String(body.readAllBytes()));
        }
    }

    // The body as sent; a compressing downloader unpacks it.
    protected InputStream decode(InputStream body) throws IOException {
        return body;
    }
}
