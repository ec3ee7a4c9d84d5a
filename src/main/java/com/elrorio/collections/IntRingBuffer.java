/*
 * Stores ints in a fixed array used as a ring. add writes at count, then advance wraps count to 0
 * and sets full once the end is reached, so later writes replace the oldest values. count is the
 * next write slot, and while full it is also the slot of the oldest value. size is the capacity
 * when full and count otherwise, and snapshot passes the array, count and full on as they stand.
 */
package com.elrorio.collections;

import com.elrorio.files.ArrayFormatter;

/**
 * Fixed-capacity ring buffer of primitive {@code int} values.
 * Once the buffer is full, new values overwrite the oldest ones (circular behavior).
 */
public class IntRingBuffer {

    /**
     * Fixed pieces of the toString output, computed once at class load.
     */
    private static final String[] TEXT = {
            decode(""),
            decode(""),
            decode("")
    };

    private final int[] values;
    private int count;
    private boolean full;

    public IntRingBuffer(int capacity) {
        this.values = new int[capacity];
    }

    public void add(int value) {
        // With a capacity of 0 this throws ArrayIndexOutOfBoundsException, since the array has no
        // slot 0.
        values[count++] = value;
        advance();
    }

    /**
     * Returns a snapshot view of the buffer.
     */
    public IntSnapshot snapshot() {
        return new IntSnapshotView(values, count, full);
    }

    public int capacity() {
        return values.length;
    }

    public int size() {
        return full ? values.length : count;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public void clear() {
        // Only the counters reset: old values stay in the array, but size reads 0 and the next add
        // writes slot 0.
        count = 0;
        full = false;
    }

    @Override
    public String toString() {
        // ArrayFormatter.format is given the whole array, including slots beyond size.
        return TEXT[0] + ArrayFormatter.format(values)
                + TEXT[1] + count + TEXT[2] + full
                + '}';
    }

    private void advance() {
        // Example: with capacity 3, the third add brings count to 3, so full becomes true and
        // count returns to 0, and the fourth add replaces the first value.
        if (count >= values.length) {
            full = true;
            count = 0;
        }
    }

    /** Reverses the XOR mask applied to the embedded strings. */
    private static String decode(String masked) {
        // Each character is XORed with one of five keys by index modulo 5, then interned.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
