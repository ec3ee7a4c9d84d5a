/*
 * Holds a single global debug switch that is false until set; the class cannot be instantiated.
 */
package com.elrorio.io.filter;

public final class FilterFlags {

    public static boolean debug;

    private FilterFlags() {
    }
}
