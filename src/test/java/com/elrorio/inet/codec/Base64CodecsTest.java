/*
 * Round-trips fixed pairs of text and Base64 through three codecs, then checks the standard and
 * URL alphabets, lenient decoding and line breaking.
 */
package com.elrorio.inet.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64CodecsTest {

    /**
     * Inputs of 0 to 6 bytes cover two, one and no padding characters.
     */
    private static final String[][] RFC4648 = {{"", ""}, {"f", "Zg=="}, {"fo", "Zm8="}, {"foo", "Zm9v"},
        {"foob", "Zm9vYg=="}, {"fooba", "Zm9vYmE="}, {"foobar", "Zm9vYmFy"}};

    @Test
    public void codecsRoundTripTheRfc4648Examples() {
        Codec[] codecs = {CodecFactory.create("BASE64"), new Base64UrlCodec(), new LenientBase64Codec()};
        for (Codec codec : codecs) {
            for (String[] example : RFC4648) {
                assertEquals(example[1], new String(codec.encode(example[0].getBytes())));
                assertArrayEquals(example[0].getBytes(), codec.decode(example[1].toCharArray()));
            }
        }
    }

    @Test
    public void alphabetsAndLineBreaks() {
        byte[] data = {(byte) 0xfb, (byte) 0xff, (byte) 0xbf};
        // Bytes fb ff bf split into the 6-bit values 62, 63, 62, 63, which the standard alphabet
        // writes as + and / and the URL alphabet as - and _.
        assertEquals("+/+/", new String(new Base64Codec().encode(data)));
        assertEquals("-_-_", new String(new Base64UrlCodec().encode(data)));
        // The lenient decoder takes both alphabets, skips CR LF and accepts missing padding.
        assertArrayEquals(data, new LenientBase64Codec().decode("-_\r\n+/".toCharArray()));
        assertArrayEquals("foob".getBytes(), new LenientBase64Codec().decode("Zm9vYg".toCharArray()));
        String wrapped = new String(new Base64Codec().encode(new byte[60]));
        // 60 bytes encode to 80 characters, broken after the first 72.
        assertEquals(72, wrapped.indexOf("\r\n"));
        assertArrayEquals(new byte[60], new Base64Codec().decode(wrapped.toCharArray()));
    }
}
