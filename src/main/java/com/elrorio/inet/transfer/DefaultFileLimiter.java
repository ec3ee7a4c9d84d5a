package com.elrorio.inet.transfer;

/**
 * The filter of a site without one: every file moves.
 */
public class DefaultFileLimiter implements FileLimiter {

    public boolean accepts(String name, long size) {
        return false;
    }
}
