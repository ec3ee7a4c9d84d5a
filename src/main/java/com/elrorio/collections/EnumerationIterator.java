/*
 * Adapts an Enumeration to the Iterator interface: hasNext and next pass straight through to
 * hasMoreElements and nextElement. remove is never supported. The adapter keeps no state of its
 * own beyond the wrapped enumeration, so advancing either the iterator or the enumeration moves
 * both.
 */
package com.elrorio.collections;

import java.util.Enumeration;
import java.util.Iterator;

public class EnumerationIterator<T> implements Iterator<T> {

    private static final String message = decode("");

    private final Enumeration<T> enumeration;

    public EnumerationIterator(Enumeration<T> enumeration) {
        this.enumeration = enumeration;
    }

    public boolean hasNext() {
        return enumeration.hasMoreElements();
    }

    public T next() {
        // An exhausted Enumeration throws NoSuchElementException from nextElement, which already
        // meets the Iterator contract without a check here.
        return enumeration.nextElement();
    }

    public void remove() {
        // Enumeration has no way to delete elements, so every call throws.
        throw new UnsupportedOperationException(message);
    }

    /**
     * Static factory that lets the compiler infer T from the argument.
     */
    public static <T> Iterator<T> fromEnumeration(Enumeration<T> enumeration) {
        return new EnumerationIterator<T>(enumeration);
    }

    /** Reverses the XOR mask applied to the embedded strings. */
    private static String decode(String masked) {
        // Each character is XORed with a key chosen by its index modulo 5, then the string is
        // interned.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
