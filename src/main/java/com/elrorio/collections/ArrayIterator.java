/*
 * Static helper that gives an in-order iterator over an array through a fixed-size list view, so
 * the iterator's remove is unsupported.
 */
package com.elrorio.collections;

import java.util.Arrays;
import java.util.Iterator;

public final class ArrayIterator {

    private ArrayIterator() {
    }

    public static <T> Iterator<T> fromArray(T[] array) {
        return Arrays.asList(array).iterator();
    }
}
