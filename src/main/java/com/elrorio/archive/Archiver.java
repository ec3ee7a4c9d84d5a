/*
 * Contract for packing src into the archive dest and for unpacking an archive into a destination;
 * failures come back as the checked ZipException.
 */
package com.elrorio.archive;

import java.io.File;

public interface Archiver {

    void zip(File src, File dest) throws ZipException;

    void unzip(File zipFile, File destination) throws ZipException;
}
