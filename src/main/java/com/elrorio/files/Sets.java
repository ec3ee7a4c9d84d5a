package com.elrorio.files;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class Sets {

    private Sets() {
    }

    /** A set that may be iterated while others add or remove. */
    public static <T> Set<T> newSet() {
        return new CopyOnWriteArraySet<T>();
    }
}
