/*
 * Parses header lines with parameters and writes them back, and sends a non-ASCII header value as
 * an encoded word. The last test checks that clearing the parts of a MimeMessage read from bytes
 * sets its modified flag.
 */
package com.elrorio.inet.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParameterizedHeaderTest {

    @Test(timeout = 5000)
    public void parsesAHeaderWithParametersAndWritesItBack() throws Exception {
        String text = "Content-Type: text/plain; charset=\"us-ascii\"; format=flowed";
        ParameterizedHeader header = new ParameterizedHeader(text.getBytes());
        assertEquals("Content-Type", header.getName());
        assertEquals("text/plain", header.getValue());
        // The parameter lookup ignores case, and the value keeps its quotes.
        assertEquals("\"us-ascii\"", header.getParameter("CHARSET").getValue());
        assertEquals("flowed", header.getParameter("format").value);
        // toString gives back the input text character for character.
        assertEquals(text, header.toString());
    }

    @Test(timeout = 5000)
    public void aValueOutsideAsciiTravelsAsAnEncodedWord() throws Exception {
        ParameterizedHeader header = new ParameterizedHeader("Subject", "Grüße", "UTF-8");
        // The non-ASCII value becomes a B-encoded word in the given charset, and parsing that line
        // again decodes it.
        assertEquals("Subject: =?UTF-8?B?R3LDvMOfZQ==?=", header.toString());
        assertEquals("Grüße", new ParameterizedHeader(header.toString().getBytes()).getValue());
    }

    /** Clearing the parts of a message read from bytes marks it changed, so toBytes writes it anew, not the bytes read. */
    @Test(timeout = 5000)
    public void clearingThePartsOfAMessageReadFromBytesMarksItChanged() throws Exception {
        MimeMessage message = new MimeMessage("Content-Type: multipart/mixed; boundary=XX\r\n\r\n--XX\r\n\r\none\r\n--XX--\r\n".getBytes());
        message.clearParts();
        // modified is read directly as a field from this package.
        assertTrue(message.modified);
    }
}
