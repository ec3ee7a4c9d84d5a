/*
 * Reorders an enumeration of FileEntry objects into three groups (directories, hidden
 * non-directories, and other files), sorts each group with the supplied comparator, and returns
 * the result as a new enumeration. sortedEntries drains the current enumeration and replaces it
 * with the sorted one, so getEntries afterwards returns the sorted order and the original input
 * can't be read again. setDirectoriesFirst changes the group order and the comparator's ascending
 * setting together.
 */
package com.elrorio.filetransfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class SortedEnumeration {
    /**
     * Defaults to true, but the comparator's ascending setting is only updated when
     * setDirectoriesFirst is called.
     */
    private boolean directoriesFirst = true;
    private Enumeration entries;
    private OrderedComparator comparator;

    public SortedEnumeration(Enumeration entries, OrderedComparator comparator) {
        this.entries = entries;
        this.comparator = comparator;
    }

    public OrderedComparator getComparator() {
        return this.comparator;
    }

    public void setComparator(OrderedComparator comparator) {
        this.comparator = comparator;
    }

    public void setDirectoriesFirst(boolean directoriesFirst) {
        this.directoriesFirst = directoriesFirst;
        // Passes the same value to the comparator's setAscending; throws NullPointerException if
        // no comparator is set.
        this.comparator.setAscending(directoriesFirst);
    }

    public boolean isDirectoriesFirst() {
        return this.directoriesFirst;
    }

    public void setEntries(Enumeration entries) {
        this.entries = entries;
    }

    public Enumeration getEntries() {
        return this.entries;
    }

    public Enumeration sortedEntries() {
        // Drains the enumeration; each element must be a FileEntry, or partition throws
        // ClassCastException.
        List unsorted = this.toList(this.entries);
        // Each entry lands in exactly one group: directories whether hidden or not, hidden
        // non-directories, or visible non-directories.
        List dirs = this.partition(unsorted, true, false);
        List hiddenFiles = this.partition(unsorted, false, true);
        List files = this.partition(unsorted, false, false);
        // Collections.sort is stable, so entries the comparator treats as equal keep their listing
        // order.
        Collections.sort(dirs, this.comparator);
        Collections.sort(hiddenFiles, this.comparator);
        Collections.sort(files, this.comparator);
        List sorted = new ArrayList();
        // Example: dir1, .a (hidden) and b.txt give dir1, .a, b.txt when true and b.txt, .a, dir1
        // when false; hidden files stay in the middle either way.
        if (this.directoriesFirst) {
            sorted.addAll(dirs);
            sorted.addAll(hiddenFiles);
            sorted.addAll(files);
        } else {
            sorted.addAll(files);
            sorted.addAll(hiddenFiles);
            sorted.addAll(dirs);
        }

        // Because entries is replaced, a second call sorts the already sorted list rather than the
        // original input.
        this.entries = Collections.enumeration(sorted);
        return this.entries;
    }

    private List toList(Enumeration entriesEnum) {
        List result = new ArrayList();
        while (entriesEnum.hasMoreElements()) {
            result.add(entriesEnum.nextElement());
        }

        return result;
    }

    /**
     * The flags select the group: (true, false) gives directories, (false, true) hidden files,
     * (false, false) visible files; each of the three calls walks the whole list.
     */
    private List partition(List entries, boolean directories, boolean hidden) {
        List result = new ArrayList();
        Iterator iterator = entries.iterator();

        while (iterator.hasNext()) {
            FileEntry entry = (FileEntry) iterator.next();
            if (entry.isDirectory() && directories) {
                result.add(entry);
            } else if (entry.isHidden() && !entry.isDirectory() && hidden) {
                result.add(entry);
            } else if (!entry.isDirectory() && !entry.isHidden() && !directories && !hidden) {
                result.add(entry);
            }
        }

        return result;
    }
}
