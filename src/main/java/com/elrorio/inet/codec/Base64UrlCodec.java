package com.elrorio.inet.codec;

import java.util.Base64;

/**
 * Base64 with the URL and file name safe alphabet of RFC 4648, section 5, on one line.
 */
public class Base64UrlCodec implements Codec {

    public char[] encode(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data).toCharArray();
    }

    public byte[] decode(char[] data) {
        return Base64.getUrlDecoder().decode(new String(data).trim());
    }
}
