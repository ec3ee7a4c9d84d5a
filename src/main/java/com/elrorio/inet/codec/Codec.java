package com.elrorio.inet.codec;

/**
 * Turns bytes into characters and back (a transfer encoding).
 */
public interface Codec {

    char[] encode(byte[] data);

    byte[] decode(char[] data);
}
