/*
 * Implements a fixed-capacity list on a circular array, where head is the slot of element 0 and
 * tail is the slot just past the last element. Every logical position head+index is mapped to a
 * slot through wrapIndex. get and set check the index against size and then go through that
 * mapping. add and remove keep the elements contiguous by shifting them with shiftRight, then move
 * tail or head by one slot. One slot always stays unused, so head equal to tail means the list is
 * empty.
 */
package com.elrorio.collections;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public class CircularList<T> extends AbstractList<T> implements RandomAccess {

    /**
     * Computed once at class load and used as the IllegalStateException text when add finds the
     * list full.
     */
    private static final String message = decode("");

    /**
     * Number of slots, one more than the requested capacity; all index arithmetic wraps modulo
     * this value.
     */
    private final int capacity;
    private final List<T> backing;
    private int head;
    private int tail;

    public CircularList(int capacity) {
        // one slot stays free so that a full list can be told apart from an empty one
        this.capacity = capacity + 1;
        this.backing = new ArrayList<T>(Collections.nCopies(this.capacity, (T)null));
    }

    @Override
    public int size() {
        // Example: with 5 slots, head 3 and tail 1, size is 1 - 3 + 5 = 3, covering slots 3, 4 and
        // 0.
        return tail - head + (tail < head ? capacity : 0);
    }

    @Override
    public T get(int index) {
        if (index < 0  || index >= size()) {
            throw new IndexOutOfBoundsException();
        } else {
            return backing.get(wrapIndex(head + index));
        }
    }

    @Override
    public T set(int index, T element) {
        if (index < 0  || index >= size()) {
            throw new IndexOutOfBoundsException();
        } else {
            return backing.set(wrapIndex(head + index), element);
        }
    }

    @Override
    public void add(int index, T element) {
        int size = size();
        // Fullness is checked before the index, so a full list throws IllegalStateException even
        // for a bad index, and a requested capacity of 0 makes every add throw.
        if (size == capacity - 1) {
            throw new IllegalStateException(message);
        } else if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException();
        } else {
            // tail grows first so that size already counts the new position, which lets the bounds
            // checks in shiftRight and set pass for positions up to the old size.
            tail = wrapIndex(tail + 1);
            if (index < size) {
                // Example: with size 3, adding at 1 copies position 2 to 3 and then 1 to 2, and
                // set fills position 1 afterwards.
                shiftRight(index, size);
            }
            set(index, element);
        }
    }

    @Override
    public T remove(int index) {
        int size = size();
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException();
        } else {
            T removed = get(index);
            if (index > 0) {
                // Elements before index each move one position right, overwriting the removed one;
                // advancing head then drops the duplicated first element and keeps the order of
                // the rest.
                shiftRight(0, index);
            }
            head = wrapIndex(head + 1);
            return removed;
        }
    }

    public int getCapacity() {
        return capacity - 1;
    }

    private int wrapIndex(int index) {
        // Java's % keeps the sign of the dividend, so a negative remainder is lifted by capacity
        // into the range 0 to capacity-1.
        int modIndex = index % capacity;
        if (modIndex < 0) {
            modIndex = modIndex + capacity;
        }
        return modIndex;
    }

    private void shiftRight(int start, int end) {
        // Walks from the highest position down, so each element is copied before the copy below it
        // overwrites its position.
        for (int i = end - 1; i >= start; i--) {
            set(i + 1, get(i));
        }
    }

    /** Reverses the XOR mask applied to the embedded strings. */
    private static String decode(String masked) {
        // Each character is XORed with one of five keys chosen by its position modulo 5, and the
        // result is interned.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
