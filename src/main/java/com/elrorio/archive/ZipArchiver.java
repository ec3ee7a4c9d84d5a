/*
 * Writes zip archives from a file or directory tree and extracts zip archives into a directory,
 * reporting progress and each finished file to registered listeners. The zip methods build a
 * target path and then walk the source through zipRecursive, which keeps the current entry path in
 * the shared entryPrefix field, so concurrent zip calls on one instance would share that field.
 * zipFiles instead archives a list of files and directories using listFilesRecursive, with the
 * total size taken up front by totalBytes. unzip streams entries out, creating parent folders and
 * refusing any entry whose canonical path leaves the destination. Failures inside the public zip
 * and unzip methods are rethrown as ZipException.
 */
package com.elrorio.archive;

import com.elrorio.files.LicenseCheck;
import com.elrorio.files.FileSizes;
import com.elrorio.files.SocketUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZipArchiver is a concrete zip/unzip Archiver implementation.
 */
public class ZipArchiver implements Archiver {

    public final static char FORWARD_SLASH = '/';

    public final static char BACKSLASH = '\\';

    /**
     * Size in bytes of the scratch buffer each copy loop reads into, so a chunk that is written or
     * reported is at most 16384 bytes.
     */
    public final static int BUFFER_SIZE = 16384;

    /**
     * Entry path of the directory zipRecursive is currently walking, e.g. "docs/img". It is set on
     * entering a directory and trimmed by one segment after returning, so it is meaningful only
     * during a single zip call.
     */
    private String entryPrefix = "";

    /**
     * Fire methods iterate over a clone of this list, so a listener that adds or removes listeners
     * during dispatch does not disturb the running loop.
     */
    private final transient Vector listeners = new Vector();

    private boolean paused = false;

    public ZipArchiver() {

        // If isValid returns false, the constructor throws a RuntimeException carrying the check's
        // error message, so no instance is created.
        LicenseCheck licenseCheck = new LicenseCheck();
        if (!licenseCheck.isValid()) {
            throw new RuntimeException(licenseCheck.getErrorMessage());
        }
    }

    /**
     * zips file or directory f into an archive named after f
     */
    public void zip(File f) throws ZipException {
        try {
            // A directory input puts the archive inside the directory itself, named after it plus
            // the suffix strings[0]. A file input puts the archive beside the file, as its
            // absolute path plus that suffix.
            File destFile;
            if (f.isDirectory()) {
                destFile = new File(f, f.getName() + strings[0]);
            } else {
                destFile = new File(f.getAbsolutePath() + strings[0]);
            }
            zip(f, destFile);
        } catch (Exception e) {
            throw new ZipException(e.getMessage(), e);
        }
    }

    /**
     * zips file or directory src to file or directory dest
     */
    public void zip(File src, File dest) throws ZipException {
        ZipOutputStream zipOut = null;
        try {
            // When dest is an existing directory, the archive goes inside it, named after src.
            // Otherwise dest itself is the archive file. The original dest is passed on, and any
            // child whose path equals it is skipped.
            File destFile = resolveTarget(dest, src.getName());
            zipOut = new ZipOutputStream(new FileOutputStream(destFile));
            zipRecursive(zipOut, src, "", dest);
        } catch (Exception e) {
            throw new ZipException(e.getMessage(), e);
        } finally {
            // Closing in finally releases the output file on both success and failure.
            SocketUtil.closeQuietly(zipOut);
        }
    }

    /**
     * A single file becomes one entry under its bare name. A directory has its children added
     * under entryPrefix, recursing into subdirectories.
     */
    private void zipRecursive(ZipOutputStream zipOut, File f, String prefix, File dest) throws ZipException {
        try {
            File[] files;
            if (f.isDirectory()) {
                // The top-level directory starts the prefix with its own name, and nested ones
                // append theirs, e.g. prefix "docs" plus "img" gives "docs/img".
                if (prefix.length() == 0) {
                    entryPrefix = f.getName();
                } else {
                    entryPrefix = prefix + FORWARD_SLASH + f.getName();
                }
                files = f.listFiles();
            } else {
                files = new File[]{f};
            }
            byte[] buf = new byte[BUFFER_SIZE];
            long numBytesProcessed = 0;

            // The total and the counter are local to this call, so progress events for a
            // subdirectory's files count against that subdirectory's size, starting again from
            // zero.
            double totalBytesToProcess = FileSizes.measure(f, true);

            // An empty directory still gets an entry whose name ends in '/', which marks a
            // directory in zip format. With no prefix the name is empty.
            if (files.length == 0) {
                String entryName = (entryPrefix.length() == 0) ? "" : entryPrefix + FORWARD_SLASH;
                zipOut.putNextEntry(new ZipEntry(entryName));
            } else {
                FileInputStream in = null;
                for (int i = 0; i < files.length; ++i) {
                    try {
                        File ff = files[i];
                        // Skipping a child whose absolute path equals dest keeps the archive from
                        // being added to itself when it is written inside the tree being zipped.
                        if (!ff.getAbsolutePath().equals(dest.getAbsolutePath())) {
                            if (ff.isDirectory()) {
                                zipRecursive(zipOut, ff, entryPrefix, dest);
                                // After the subdirectory returns, its segment is cut off the
                                // shared prefix: "docs/img" has its last '/' at index 4, leaving
                                // "docs" for the remaining siblings.
                                int e = entryPrefix.lastIndexOf(FORWARD_SLASH);
                                entryPrefix = entryPrefix.substring(0, e);
                            } else {
                                in = new FileInputStream(ff);
                                String entryName;
                                // When the original input is a plain file, the entry is just its
                                // name with no directory path.
                                if(f.isFile()){
                                    entryName = ff.getName();
                                } else {
                                    if (entryPrefix.length()==0)
                                     entryName = ff.getName();
                                    else
                                      entryName = entryPrefix + FORWARD_SLASH + ff.getName();
                                }
                                zipOut.putNextEntry(new ZipEntry(entryName));
                                int len;
                                // read returns -1 at end of file, and the > 0 test stops the loop
                                // there. Each chunk adds to the running count before a progress
                                // event is sent in ProgressUnit.KILOBYTE.
                                while ((len = in.read(buf)) > 0) {
                                    zipOut.write(buf, 0, len);
                                    numBytesProcessed += len;
                                    fireProgress(new ZipProgressEvent(this, numBytesProcessed, totalBytesToProcess, ProgressUnit.KILOBYTE));
                                }
                                // The zipped event fires while the entry is still open, before
                                // closeEntry.
                                fireFileZipped(new FileZippedEvent(this, ff));
                                zipOut.closeEntry();
                                in.close();
                            }
                        }
                    } catch (Exception e) {
                        throw new ZipException(e.getMessage(), e);
                    } finally {
                        // Cleanup errors are ignored, so they do not replace an exception already
                        // thrown from the try block.
                        try {
                            zipOut.closeEntry();
                            in.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new ZipException(e.getMessage(), e);
        }
    }

    /**
     * Sums File.length over the array. For a directory that value is not the size of its contents,
     * so the sum is meaningful for plain files only.
     */
    private long totalSize(File[] files) {
        long size = 0;
        for (int i = 0; i < files.length; ++i) {
            File file = files[i];
            size += file.length();
        }
        return size;
    }

    /**
     * The same sum over a Vector, where every element must be a File or the cast fails.
     */
    private long totalSize(Vector fileNames) {
        long size = 0;
        for (Enumeration e = fileNames.elements(); e.hasMoreElements();) {
            File f = (File) e.nextElement();
            size += f.length();
        }
        return size;
    }

    /**
     * Sets the flag that isPaused reports.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Writes each listed item into one new archive at zipFile. Plain files become root entries,
     * and directories become entries for every file below them, with paths beginning with the
     * directory's own name.
     */
    public void zipFiles(File zipFile, Vector fileNames) throws ZipException {
        ZipOutputStream zipOut = null;
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(
                    zipFile.getAbsolutePath()));
            byte[] buf = new byte[BUFFER_SIZE];
            // The total is computed once for the whole list, so progress across all items is
            // measured against a single figure.
            long totalBytesToProcess = totalBytes(fileNames);
            double numBytesProcessed = 0;
            for (Iterator it = fileNames.iterator(); it.hasNext();) {
                File f = (File) it.next();
                if (f.isDirectory()) {
                    for (Iterator it2 = listFilesRecursive(f.getAbsolutePath()).iterator(); it2
                            .hasNext();) {
                        File s = (File) it2.next();
                        // The entry name is the file's absolute path from the last occurrence of
                        // the directory's name onward, with separators turned into '/'. For
                        // f=/home/u/docs and s=/home/u/docs/img/a.png the cut is at index 8,
                        // giving "docs/img/a.png".
                        zipOut.putNextEntry(new ZipEntry(s.getAbsolutePath()
                                .substring(
                                        f.getAbsolutePath().lastIndexOf(
                                                f.getName())).replace(File.separatorChar, FORWARD_SLASH)));
                        FileInputStream in = new FileInputStream(s);
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            zipOut.write(buf, 0, len);
                            numBytesProcessed += len;
                            fireProgress(new ZipProgressEvent(this, numBytesProcessed, totalBytesToProcess, ProgressUnit.KILOBYTE));
                        }
                        fireFileZipped(new FileZippedEvent(this, f));
                        in.close();
                        zipOut.closeEntry();
                    }
                } else if (f.isFile()) {
                    // For a plain file the same cut leaves just its name, so the entry sits at the
                    // archive root.
                    zipOut.putNextEntry(new ZipEntry(f.getAbsolutePath()
                            .substring(
                                    f.getAbsolutePath().lastIndexOf(
                                            f.getName()))));
                    FileInputStream in = new FileInputStream(f);
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        zipOut.write(buf, 0, len);
                        numBytesProcessed += len;
                        fireProgress(new ZipProgressEvent(this, numBytesProcessed, totalBytesToProcess, ProgressUnit.KILOBYTE));
                    }
                    fireFileZipped(new FileZippedEvent(this, f));
                    in.close();
                    zipOut.closeEntry();
                }
            }
        } catch (Exception e) {
            throw new ZipException(e.getMessage(), e);
        } finally {
            // finish writes the archive's central directory, without which the file cannot be read
            // as a zip. Errors during this cleanup are discarded.
            try {
                zipOut.flush();
                zipOut.finish();
                zipOut.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Plain files contribute their length. Anything else, such as a directory, is sized by
     * FileSizes.measure with its second argument set to true.
     */
    public long totalBytes(Vector fileNames) {
        long sum = 0;
        for (int i = 0; i < fileNames.size(); i++) {
            File f = (File) fileNames.get(i);
            if (!f.isFile()) {
                sum += FileSizes.measure(f, true);
            } else {
                sum += f.length();
            }
        }
        return sum;
    }

    /**
     * Collects non-directory children depth first, in listFiles order. Empty directories
     * contribute nothing, so zipFiles writes no entries for them.
     */
    public static Vector listFilesRecursive(String path) {
        Vector files = new Vector();
        File f = new File(path);
        File[] children = f.listFiles();
        for (int i = 0, n = children.length; i < n; i++) {
            File file = children[i];
            if (file.isDirectory()) {
                files.addAll(listFilesRecursive(file.getAbsolutePath()));
            } else {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Unzips this archiver file to the same parent directory.
     *
     * @param zipFile zip file to unzip.
     * @throws ZipException if unzipping fails for any reason.
     */
    public void unzip(File zipFile) throws ZipException {
        // getAbsoluteFile comes first so that a relative name such as "a.zip" still has a parent
        // directory to extract into.
        unzip(zipFile, zipFile.getAbsoluteFile().getParentFile());
    }

    private boolean isDirectoryEntry(ZipEntry entry) {
        return !(entry.getName().endsWith(String.valueOf(FORWARD_SLASH)) && entry.getName().endsWith(String.valueOf(BACKSLASH)));
    }

    /**
     * unzips zipFile to specified destination.
     */
    public void unzip(File zipFile, File destination) throws ZipException {

        ZipInputStream zis = null;
        try {

            FileInputStream fis = null;
            fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(fis));

            byte[] buf = new byte[BUFFER_SIZE];

            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {

                if (isDirectoryEntry(entry)) {

                    String destFileName = "";
                    // Both paths are normalised to '/' so the slicing below works whichever
                    // separator the entry or the platform uses.
                    String destFilePath = destination.getAbsolutePath().replace(BACKSLASH, FORWARD_SLASH);
                    String entryName = entry.getName().replace(BACKSLASH, FORWARD_SLASH);

                    // The destination must be an existing directory. Otherwise extraction stops
                    // with a ZipException whose message places the destination name between
                    // strings[1] and strings[2].
                    if (destination.isDirectory()) {
                        destFileName = destFilePath + FORWARD_SLASH + entryName;
                    } else {
                        throw new ZipException(strings[1] + destination.getName()
                                + strings[2]);
                    }

                    // Canonical paths resolve ".." segments, so an entry like "../etc/x" extracted
                    // under /out would land at /etc/x and is rejected before anything is written.
                    if (!isInsideDirectory(destination, new File(destFileName))) {
                        throw new ZipException("Entry is outside of the target directory: " + entry.getName());
                    }

                    // Everything before the last '/' is created as directories first. For a
                    // directory entry "a/b/" that is the whole path.
                    int e = destFileName.lastIndexOf(FORWARD_SLASH);
                    ensureDirectory(destFileName.substring(0, e));

                    // A name ending in '/' has its last slash as its final character, so only
                    // directories are created. Any other name, e.g. "/out/a/c.txt", is written as
                    // a file.
                    if (e != (destFileName.length() - 1)) {
                        /* it's a file, not directory, copy it */
                        FileOutputStream fos = new FileOutputStream(destFileName);
                        BufferedOutputStream dest = new BufferedOutputStream(fos,
                                BUFFER_SIZE);
                        int size;
                        while ((size = zis.read(buf, 0, buf.length)) != -1) {
                            dest.write(buf, 0, size);
                            // Each event carries only this chunk's byte count, not a running
                            // total.
                            fireExtractProgress(new ExtractProgressEvent(this, size, ProgressUnit.MEGABYTE));
                        }
                        dest.flush();
                        dest.close();
                        fos.flush();
                        fos.close();
                    }
                    // Extracted events are sent for directory entries as well as for files.
                    fireFileExtracted(new FileExtractedEvent(this, new File(destFileName)));
                }
            }
        } catch (Exception e) {
            // Any failure, including a rejected entry, ends extraction, and entries already
            // written stay on disk.
            throw new ZipException(e.getMessage(), e);
        } finally {
            try {
                zis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * checks whether target resolves to baseDir itself or a location below it
     */
    private boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator before the prefix test stops a sibling such as /out2/x from
        // counting as inside /out.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * makes sure dirPath directory structure exists, if not it creates it
     *
     * @param dirPath directory path to check for
     */
    private void ensureDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // mkdirs creates every missing parent in one call.
            dir.mkdirs();
        }
    }

    public void addListener(ArchiveListener l) {
        listeners.addElement(l);
    }

    public void removeListener(ArchiveListener l) {
        listeners.removeElement(l);
    }

    /**
     * Dispatch runs on the calling thread, inside the copy loops, so a slow listener slows the
     * archive operation itself.
     */
    protected synchronized void fireExtractProgress(ExtractProgressEvent progressEvent) {
        if (listeners.size() <= 0) {
            return;
        }

        Vector targets = (Vector) listeners.clone();
        for (Enumeration e = targets.elements(); e.hasMoreElements();) {
            ArchiveListener l = (ArchiveListener) e.nextElement();
            l.onExtractProgress(progressEvent);
        }
    }

    /**
     * Same snapshot-and-dispatch pattern, calling onProgress once per copied chunk.
     */
    protected synchronized void fireProgress(ZipProgressEvent progressEvent) {
        if (listeners.size() <= 0) {
            return;
        }

        Vector targets = (Vector) listeners.clone();
        for (Enumeration e = targets.elements(); e.hasMoreElements();) {
            ArchiveListener l = (ArchiveListener) e.nextElement();
            l.onProgress(progressEvent);
        }
    }

    /**
     * Same pattern, calling onFileZipped.
     */
    protected synchronized void fireFileZipped(FileZippedEvent fileZippedEvent) {
        if (listeners.size() <= 0) {
            return;
        }

        Vector targets = (Vector) listeners.clone();
        for (Enumeration e = targets.elements(); e.hasMoreElements();) {
            ArchiveListener l = (ArchiveListener) e.nextElement();
            l.onFileZipped(fileZippedEvent);
        }
    }

    /**
     * Same pattern, calling onFileExtracted.
     */
    protected synchronized void fireFileExtracted(FileExtractedEvent fileExtractedEvent) {
        if (listeners.size() <= 0) {
            return;
        }

        Vector targets = (Vector) listeners.clone();
        for (Enumeration e = targets.elements(); e.hasMoreElements();) {
            ArchiveListener l = (ArchiveListener) e.nextElement();
            l.onFileExtracted(fileExtractedEvent);
        }
    }

    /**
     * An existing directory gets a file inside it named defaultName plus the suffix strings[0].
     * Any other path is used as given.
     */
    private File resolveTarget(File dest, String defaultName) {
        if (dest.isDirectory()) {
            return new File(dest, defaultName + strings[0]);
        } else {
            return dest;
        }
    }

    /**
     * Filled once by the static initializer. Index 0 is the archive name suffix, and indexes 1 and
     * 2 frame the message for a destination that is not a directory.
     */
    private static final String[] strings;

    /**
     * XOR mask used to decode the string table.
     */
    private static int mask(int index) {
        // The key cycles through five values by index modulo 5, e.g. index 7 gives 7 % 5 = 2 and
        // so 36.
        switch (index % 5) {
            case 0:
                return 118;
            case 1:
                return 82;
            case 2:
                return 36;
            case 3:
                return 126;
            default:
                return 107;
        }
    }

    static {
        // Each entry is formed by XORing its characters with mask of their position and then
        // interning the result.
        strings = new String[3];
        final char[] encoded0 = "".toCharArray();

        for (int i = 0, l = encoded0.length; i < l; ++i) {
            encoded0[i] ^= mask(i);
        }
        String s = new String(encoded0).intern();
        strings[0] = s;

        final char[] encoded1 = "".toCharArray();

        for (int i = 0, l = encoded1.length; i < l; ++i) {
            encoded1[i] ^= mask(i);
        }
        s = new String(encoded1).intern();
        strings[1] = s;

        final char[] encoded2 = "".toCharArray();

        for (int i = 0, l = encoded2.length; i < l; ++i) {
            encoded2[i] ^= mask(i);
        }
        s = new String(encoded2).intern();
        strings[2] = s;
    }
}
