package com.elrorio.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecursiveFileEnumerationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // a walk into a linked folder comes back to its own folder: every file once, by the path walked
    @Test
    public void aWalkThroughALinkedFolderListsEachFileOnce() throws Exception {
        File root = tmp.newFolder("root");
        File other = tmp.newFolder("other");
        for (String name : new String[] {"root/a.txt", "root/z.txt", "other/dir/in.txt", "other/b.txt", "other/c.txt", "other/d.txt"}) {
            new File(tmp.getRoot(), name).getParentFile().mkdirs();
            Files.write(new File(tmp.getRoot(), name).toPath(), new byte[1]);
        }
        Files.createSymbolicLink(new File(root, "link").toPath(), new File(other, "dir").toPath());
        List<String> found = new ArrayList<>();
        for (Object f : Collections.list(new RecursiveFileEnumeration(root.getPath(), "*", true, false, false))) {
            found.add(((File) f).getPath().substring(root.getPath().length() + 1));
        }
        Collections.sort(found);
        assertEquals(List.of("a.txt", "link" + File.separator + "in.txt", "z.txt"), found);
    }

    // a path that can't be listed (here a plain file) gives an empty walk
    @Test
    public void aPathThatCannotBeListedGivesNothing() throws Exception {
        assertFalse(new RecursiveFileEnumeration(tmp.newFile().getPath(), "*", false, true, false).hasMoreElements());
    }
}
