package com.elrorio.io.filter;

import com.elrorio.files.filter.FilterFactory;

import java.util.regex.Pattern;

/**
 * Makes name filters: a pattern with a character that only a regular expression uses (^ $ ( ) + | \ { })
 * becomes a RegexNameFilter, any other a WildcardNameFilter ('*' and '?').
 */
public class NameFilterFactory implements FilterFactory {

    private static final Pattern REGEX_ONLY = Pattern.compile("[\\^$()+|\\\\{}]");

    public NameFilter create(String pattern) {
        if (REGEX_ONLY.matcher(pattern).find()) {
            return new RegexNameFilter(Pattern.compile(pattern));
        }
        return new WildcardNameFilter(pattern);
    }
}
