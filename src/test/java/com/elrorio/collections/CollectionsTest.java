/*
 * Tests the small collections: fixed-size int and long ring buffers, a bounded CircularList and
 * FilteringIterator over arrays and enumerations.
 */
package com.elrorio.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.junit.Test;

public class CollectionsTest {

    @Test
    public void ringBuffersKeepTheNewestValuesOldestFirst() {
        IntRingBuffer ints = new IntRingBuffer(3);
        LongRingBuffer longs = new LongRingBuffer(3);
        // Five values into a capacity of 3: 1, 2 and 3 fill it, then 4 replaces 1 and 5 replaces
        // 2, leaving 3, 4, 5 oldest first.
        for (int i = 1; i <= 5; i++) {
            ints.add(i);
            longs.add(i);
        }
        assertArrayEquals(new int[]{3, 4, 5}, ints.snapshot().toArray());
        assertArrayEquals(new long[]{3, 4, 5}, longs.snapshot().toArray());
        // After clear a single add must give a snapshot of one element, so no old values are left
        // in the snapshot.
        ints.clear();
        ints.add(7);
        assertArrayEquals(new int[]{7}, ints.snapshot().toArray());
    }

    @Test
    public void circularListWrapsAroundAndRefusesWhenFull() {
        CircularList<String> list = new CircularList<String>(3);
        list.addAll(Arrays.asList("a", "b", "c"));
        // Removing the head and appending "d" makes the list wrap, and it must still read b, c, d
        // in order.
        list.remove(0);
        list.add("d");
        assertEquals(Arrays.asList("b", "c", "d"), list);
        try {
            // The list holds 3 elements at its capacity of 3, so another add must throw
            // IllegalStateException.
            list.add("e");
            fail();
        } catch (IllegalStateException expected) {
            // Removing index 1 drops "c", leaving b, d; adding "z" at index 0 then puts it in
            // front: z, b, d.
            list.remove(1);
        }
        list.add(0, "z");
        assertEquals(Arrays.asList("z", "b", "d"), list);
    }

    @Test
    public void filteringIteratorsOverArraysAndEnumerations() {
        List<Integer> even = new ArrayList<Integer>();
        // Only the elements for which the predicate holds are returned, in array order.
        for (Iterator<Integer> it = FilteringIterator.filter(new Integer[]{1, 2, 3, 4}, v -> v % 2 == 0); it.hasNext(); ) {
            even.add(it.next());
        }
        assertEquals(Arrays.asList(2, 4), even);
        Iterator<String> it = FilteringIterator.filter(Collections.enumeration(Arrays.asList("x", "yy")), s -> s.length() > 1);
        // next is called without a prior hasNext, so the iterator must find the next match by
        // itself.
        assertEquals("yy", it.next());
        assertFalse(it.hasNext());
    }
}
