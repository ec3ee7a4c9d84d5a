/*
 * Holds two collections side by side as public final fields and prints them through toString,
 * which frames them with text from a string table that a static initializer builds when the class
 * loads.
 */
package com.elrorio.filetransfer;

import java.util.Collection;

/**
 * A pair of collections.
 */
class CollectionPair<T> {

    public final Collection<T> left;
    public final Collection<T> right;

    /**
     * The constructor is private, so only code inside this class can create a pair; both
     * references are stored as passed, with no copying or null check.
     */
    private CollectionPair(Collection<T> left, Collection<T> right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public String toString() {
        // The text is strings[0], the left collection, strings[1], the right collection and a
        // closing brace, in that order.
        return strings[0] + left + strings[1] + right + '}';
    }

    private static final String[] strings;

    static {
        // Each character is XORed with one of five key values, picked by its position modulo 5,
        // and the result is interned before it is stored in strings.
        String[] local = new String[] { "", "" };
        for (int n = 0; n < local.length; n++) {
            char[] data = local[n].toCharArray();
            for (int index = 0; index < data.length; index++) {
                char keyChar;
                switch (index % 5) {
                    case 0:
                        keyChar = 14;
                        break;
                    case 1:
                        keyChar = 14;
                        break;
                    case 2:
                        keyChar = 57;
                        break;
                    case 3:
                        keyChar = 121;
                        break;
                    default:
                        keyChar = 12;
                        break;
                }
                data[index] = (char) (data[index] ^ keyChar);
            }
            local[n] = new String(data).intern();
        }

        strings = local;
    }

}
