package com.elrorio.inet.codec;

import java.util.Base64;

/**
 * Base64 on one line that decodes leniently: either alphabet of RFC 4648, padding optional,
 * line breaks and other characters outside the alphabet skipped.
 */
public class LenientBase64Codec implements Codec {

    public char[] encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data).toCharArray();
    }

    public byte[] decode(char[] data) {
        String text = new String(data).replace('-', '+').replace('_', '/').replaceAll("[^A-Za-z0-9+/]", "");
        return Base64.getDecoder().decode(text);
    }
}
