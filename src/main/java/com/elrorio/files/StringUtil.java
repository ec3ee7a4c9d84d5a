/*
 * Static string helpers: emptiness tests, a splitter on a set of delimiter characters, charset
 * conversions that turn the checked UnsupportedEncodingException into IllegalArgumentException,
 * and array printing.
 */
package com.elrorio.files;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean hasText(String s) {
        // Whitespace-only text counts as empty here but not in isNotEmpty: "  " gives false here
        // and true there.
        return s != null && s.trim().length() > 0;
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * Splits at every character of delim; empty parts are kept only when keepEmpty is set.
     */
    public static String[] split(String s, String delim, boolean keepEmpty) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        // Running i up to s.length() treats the end of the string as a final delimiter, so the
        // last part is emitted without extra code.
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || delim.indexOf(s.charAt(i)) >= 0) {
                // For example, "a,,b" split on "," gives [a, b], or [a, , b] with keepEmpty; an
                // empty s gives [] or a single empty string.
                if (keepEmpty || i > start) {
                    parts.add(s.substring(start, i));
                }
                start = i + 1;
            }
        }
        return parts.toArray(new String[0]);
    }

    public static String decode(byte[] bytes, String charset) {
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes an unchecked exception, so callers need no try
            // block.
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] getBytes(String s, String charset) {
        try {
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String arrayToString(Object[] array) {
        return Arrays.toString(array);
    }
}
