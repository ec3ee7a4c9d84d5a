package com.elrorio.inet.transfer;

/**
 * The site's file filter: picks the files that are not to move. A transfer of such a file moves nothing.
 */
public interface FileLimiter {

    boolean accepts(String name, long size);
}
