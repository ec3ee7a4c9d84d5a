/*
 * Checks the filters that NameFilterFactory.create builds from one pattern string: glob patterns
 * with * and ?, a pattern used as a regular expression, and the same filters wrapped to keep only
 * plain files or only directories while listing a temporary folder.
 */
package com.elrorio.io.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NameFilterFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void localFilesMatchingAPattern() throws Exception {
        tmp.newFile("a.txt");
        tmp.newFile("b.log");
        // A folder whose name fits *.txt, so the first listing shows that the file-only wrapper
        // drops it.
        tmp.newFolder("c.txt");
        File[] found = tmp.getRoot().listFiles(new FileOnlyFilter(new NameFilterFactory().create("*.txt")));
        assertArrayEquals(new String[]{"a.txt"}, Arrays.stream(found).map(File::getName).toArray());
        File[] dirs = tmp.getRoot().listFiles(new DirectoryFilter(new NameFilterFactory().create("c.*")));
        assertArrayEquals(new String[]{"c.txt"}, Arrays.stream(dirs).map(File::getName).toArray());
    }

    @Test
    public void wildcardRules() {
        NameFilter f = new NameFilterFactory().create("a?c*.t*t");
        assertTrue(f.matches("abc.txt"));
        assertTrue(f.accept("abcdef.text"));
        assertFalse(f.matches("ac.txt"));
        // This is expected false because the last character must be t, so a pattern has to match
        // the whole name and not a prefix.
        assertFalse(f.matches("abc.txt2"));
        assertTrue(new NameFilterFactory().create("*").matches(""));
        // The dot is literal in a glob, so a.b does not match axb.
        assertFalse(new NameFilterFactory().create("a.b").matches("axb"));
    }

    @Test
    public void regularExpressionPatterns() {
        NameFilter f = new NameFilterFactory().create("^(report|log)\\d+$");
        assertTrue(f.matches("report12"));
        assertFalse(f.matches("report"));
    }
}
