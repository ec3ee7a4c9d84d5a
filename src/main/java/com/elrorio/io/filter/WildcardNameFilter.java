/*
 * Adapts a WildcardMatcher to NameFilter by handing each name straight to it, and can build that
 * matcher from a pattern string. toString puts a prefix decoded at class load before the matcher's
 * text.
 */
package com.elrorio.io.filter;

import com.elrorio.files.Checks;
import com.elrorio.files.WildcardMatcher;

public class WildcardNameFilter implements NameFilter {

    private final WildcardMatcher matcher;
    private static final String str;

    public WildcardNameFilter(WildcardMatcher matcher) {
        this.matcher = matcher;
    }

    /**
     * The string goes unchanged into a new WildcardMatcher, so its pattern syntax and its handling
     * of bad input are that class's own.
     */
    public WildcardNameFilter(String s) {
        this(new WildcardMatcher(s));
    }

    public boolean matches(String s) {
        return matcher.matches(s);
    }

    @Override
    public String toString() {
        boolean flag;
        flag = FilterFlags.debug;
        String s;
        s = str + matcher + '}';
        if (Checks.debugChecks) {
            FilterFlags.debug = !flag;
        }
        return s;
    }

    static {
        // Decodes the toString prefix at class load, XOR-ing each char with a key picked by its
        // index modulo 5, then interning it.
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
            default:
                key = 1;
                break;

            case 0:
                key = 101;
                break;

            case 1:
                key = 50;
                break;

            case 2:
                key = 5;
                break;

            case 3:
                key = 8;
                break;
            }
            chars[i] = (char) (ch ^ key);
        }

        str = (new String(chars)).intern();
    }
}
