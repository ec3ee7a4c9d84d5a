/*
 * Matches in one pass, backtracking only to the last '*' seen; the whole input must be used up, so
 * a pattern without '*' has to match it exactly.
 */
package com.elrorio.files;

/**
 * Matches names against a pattern where '*' stands for any run of characters and '?' for one.
 */
public class WildcardMatcher {

    private final String pattern;

    public WildcardMatcher(String pattern) {
        this.pattern = pattern;
    }

    public boolean matches(String s) {
        int p = 0, i = 0, star = -1, mark = 0;
        while (i < s.length()) {
            if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == s.charAt(i))) {
                p++;
                i++;
            } else if (p < pattern.length() && pattern.charAt(p) == '*') {
                star = p++;
                mark = i;
            } else if (star >= 0) {
                // On a mismatch after a '*', the star takes one more character and the rest is
                // retried: "a*c" on "abxc" tries c against b, then x, then matches at c.
                p = star + 1;
                i = ++mark;
            } else {
                return false;
            }
        }
        while (p < pattern.length() && pattern.charAt(p) == '*') {
            p++;
        }
        return p == pattern.length();
    }

    @Override
    public String toString() {
        return pattern;
    }
}
