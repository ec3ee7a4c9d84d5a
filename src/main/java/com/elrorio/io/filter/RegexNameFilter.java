/*
 * Adapts a compiled java.util.regex.Pattern to NameFilter and shows the pattern in toString.
 */
package com.elrorio.io.filter;

import java.util.regex.Pattern;

public class RegexNameFilter implements NameFilter {

    private final Pattern pattern;
    private static final String str;

    public RegexNameFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    /**
     * Matcher.matches needs the whole name to match, so pattern a.c accepts abc but rejects xabc,
     * unlike Matcher.find.
     */
    public boolean matches(String s) {
        return pattern.matcher(s).matches();
    }

    @Override
    public String toString() {
        return str + pattern + '}';
    }

    static {
        // Decodes the toString prefix once by XOR-ing each char with a key chosen by its index
        // modulo 5.
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
            default:
                key = 39;
                break;

            case 0:
                key = 124;
                break;

            case 1:
                key = 10;
                break;

            case 2:
                key = 96;
                break;

            case 3:
                key = 30;
                break;
            }
            chars[i] = (char) (ch ^ key);
        }

        str = (new String(chars)).intern();
    }
}
