/*
 * Tests the path helpers of FileUtil: relative paths of files and folders under a base, and
 * listing the folders of a tree in order.
 */
package com.elrorio.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void relativePaths() {
        File base = new File("/data/site");
        // getRelativePath gives the folder of the file below base: "a/b" for a file in
        // /data/site/a/b and "" for a file directly in base.
        assertEquals("a/b", FileUtil.getRelativePath(base, new File("/data/site/a/b/f.txt")));
        assertEquals("", FileUtil.getRelativePath(base, new File("/data/site/f.txt")));
        // With false, relativePath gives the path of the directory itself below base rather than
        // of its parent.
        assertEquals("a/b", FileUtil.relativePath(base, new File("/data/site/a/b"), false));
        // /data/site2 starts with the same characters as /data/site but lies outside it, so the
        // result must be null.
        assertNull(FileUtil.getRelativePath(base, new File("/data/site2/f.txt")));
    }

    @Test
    public void foldersAreListedParentsFirst() throws Exception {
        tmp.newFolder("a", "b");
        tmp.newFile("a/f.txt");
        // The tree holds folders a and a/b and a file; only the two folders may be listed, the
        // parent before its child.
        assertEquals(Arrays.asList("a", "a/b"), FileUtil.listDirectories(tmp.getRoot()).stream()
                .map(p -> FileUtil.relativePath(tmp.getRoot(), new File(p), false)).toList());
    }
}
