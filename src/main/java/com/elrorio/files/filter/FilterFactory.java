package com.elrorio.files.filter;

import com.elrorio.io.filter.NameFilter;

public interface FilterFactory {

    /** A filter for the pattern; throws if the pattern is malformed. */
    NameFilter create(String pattern);
}
