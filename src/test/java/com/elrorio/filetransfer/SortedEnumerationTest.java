/*
 * Checks SortedEnumeration with the name, size and date comparators on a fixed listing of two
 * folders and three files. Folders come first by default. "adir" sorting before "Zdir" shows that
 * name order ignores case, and a hidden folder takes its place by name with the others. With
 * folders-first turned off, the name order comes out fully reversed.
 */
package com.elrorio.filetransfer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import org.junit.Test;

public class SortedEnumerationTest {

    /**
     * The fourth flag is false here, unlike the ".git" entry below. Size and time only affect the
     * size and date comparators.
     */
    private static FileEntry entry(String name, boolean dir, long size, long time) {
        return new FileEntry(name, "/" + name, dir, false, size, new Date(time), true, true);
    }

    private static List<String> names(Enumeration e) {
        List<String> names = new ArrayList<>();
        while (e.hasMoreElements()) {
            names.add(((FileEntry) e.nextElement()).getName());
        }
        return names;
    }

    /**
     * Returns a new list each time, because each SortedEnumeration consumes its own enumeration.
     */
    private static List<FileEntry> listing() {
        return Arrays.asList(entry("b.txt", false, 30, 1000), entry("Zdir", true, 0, 3000),
                entry("a.txt", false, 20, 3000), entry("adir", true, 0, 2000), entry("c.txt", false, 10, 2000));
    }

    @Test
    public void sortsFoldersFirstByNameSizeAndDate() {
        SortedEnumeration byName = new SortedEnumeration(Collections.enumeration(listing()), new NameComparator());
        assertEquals(Arrays.asList("adir", "Zdir", "a.txt", "b.txt", "c.txt"), names(byName.sortedEntries()));

        SortedEnumeration bySize = new SortedEnumeration(Collections.enumeration(listing()), new SizeComparator());
        // Only the three files, positions 2 to 4, are checked: sizes 10, 20 and 30 give c, a, b.
        assertEquals(Arrays.asList("c.txt", "a.txt", "b.txt"), names(bySize.sortedEntries()).subList(2, 5));

        SortedEnumeration byDate = new SortedEnumeration(Collections.enumeration(listing()), new DateComparator());
        // Files by time 1000, 2000, 3000 give b, c, a. The folders go by time too, adir at 2000
        // before Zdir at 3000.
        assertEquals(Arrays.asList("adir", "Zdir", "b.txt", "c.txt", "a.txt"), names(byDate.sortedEntries()));

        FileEntry hiddenDir = new FileEntry(".git", "/.git", true, true, 0, new Date(0), true, true);
        SortedEnumeration withHidden = new SortedEnumeration(Collections.enumeration(Arrays.asList(hiddenDir, entry("adir", true, 0, 0))), new NameComparator());
        assertEquals(Arrays.asList(".git", "adir"), names(withHidden.sortedEntries()));
    }

    @Test
    public void foldersLastReversesTheOrder() {
        SortedEnumeration sorted = new SortedEnumeration(Collections.enumeration(listing()), new NameComparator());
        sorted.setDirectoriesFirst(false);
        // The exact reverse of the folders-first name order, so the folders end up last.
        assertEquals(Arrays.asList("c.txt", "b.txt", "a.txt", "Zdir", "adir"), names(sorted.sortedEntries()));
    }
}
