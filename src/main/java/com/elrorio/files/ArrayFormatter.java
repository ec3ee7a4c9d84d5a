/*
 * Renders int or long arrays as Arrays.toString does, for example [1, 2, 3], and a null array as
 * "null".
 */
package com.elrorio.files;

import java.util.Arrays;

public final class ArrayFormatter {

    private ArrayFormatter() {
    }

    public static String format(int[] values) {
        return Arrays.toString(values);
    }

    public static String format(long[] values) {
        return Arrays.toString(values);
    }
}
