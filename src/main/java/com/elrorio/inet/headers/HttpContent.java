package com.elrorio.inet.headers;

/**
 * The status code and body text of an HTTP response.
 */
public class HttpContent {

    private final String status;
    private final String content;

    HttpContent(String status, String content) {
        this.status = status;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }
}
