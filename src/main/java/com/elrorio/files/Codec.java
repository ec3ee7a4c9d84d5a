package com.elrorio.files;

/**
 * Turns bytes into text and back.
 */
public interface Codec {

    String encode(byte[] data);

    byte[] decode(String text);
}
