package com.elrorio.files;

import java.util.Collections;
import java.util.Enumeration;

public final class Enumerations {

    private Enumerations() {
    }

    /** A one-pass Iterable for a for-each loop over the enumeration. */
    public static <T> Iterable<T> iterable(Enumeration<T> e) {
        return () -> Collections.list(e).iterator();
    }
}
