/*
 * Codec over the standard Base64 alphabet with padding and no line breaks; decode throws
 * IllegalArgumentException on malformed text.
 */
package com.elrorio.files;

import java.util.Base64;

public class Base64Codec implements Codec {

    public String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
