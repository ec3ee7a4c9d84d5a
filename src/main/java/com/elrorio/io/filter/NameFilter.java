package com.elrorio.io.filter;

/**
 * Tells whether a file name is wanted.
 */
public interface NameFilter {

    boolean matches(String name);

    /** The name WebDavFileTransfer calls it by. */
    default boolean accept(String name) {
        return matches(name);
    }
}
