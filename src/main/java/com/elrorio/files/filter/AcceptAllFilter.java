/*
 * Accepts every name, null included, so all names pass.
 */
package com.elrorio.files.filter;

import com.elrorio.io.filter.NameFilter;

public class AcceptAllFilter implements NameFilter {

    public boolean matches(String name) {
        return true;
    }
}
