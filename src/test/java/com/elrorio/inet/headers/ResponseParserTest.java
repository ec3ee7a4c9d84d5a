/*
 * Parses a whole HTTP response head, from status line through the blank line, from bytes, and
 * reads the status code, status text and headers back through the parser's getters.
 */
package com.elrorio.inet.headers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ResponseParserTest {

    @Test(timeout = 5000)
    public void readsTheStatusLineAndHeaders() throws Exception {
        ResponseParser response = new ResponseParser();
        response.parse(("HTTP/1.1 404 Not Found\r\nServer: Apache/2.4\r\nContent-Type: text/html; charset=UTF-8\r\n"
            + "Last-Modified: Wed, 21 Oct 2015 07:28:00 GMT\r\nLocation: http://127.0.0.1:8080/a\r\n\r\n").getBytes());
        assertEquals("404", response.getStatusCode());
        assertEquals("Not Found", response.getStatusText());
        assertEquals("Apache/2.4", response.getServer());
        assertEquals("text/html; charset=UTF-8", response.getContentType());
        // The Last-Modified value as milliseconds since the epoch, read as GMT.
        assertEquals(1445412480000L, response.getLastModified().getTime());
        assertEquals("http://127.0.0.1:8080/a", response.getLocation());
        // There is no Transfer-Encoding header, so the body is not chunked.
        assertFalse(response.isChunked());
    }
}
