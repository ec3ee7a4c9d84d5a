/*
 * Stores longs in a fixed array used as a ring. add writes at count and advance wraps count back
 * to 0, setting full at the end, so new values overwrite the oldest ones. count is the next write
 * slot and, once full, the slot of the oldest value. size is the capacity when full and count
 * before that, and snapshot hands the array, count and full to LongSnapshotView.
 */
package com.elrorio.collections;

import com.elrorio.files.ArrayFormatter;

/**
 * Fixed-capacity ring buffer of primitive {@code long} values.
 * Once the buffer is full, new values overwrite the oldest ones (circular behavior).
 */
public class LongRingBuffer {

    /**
     * Fixed pieces of the toString output, computed once when the class loads.
     */
    private static final String[] TEXT = {
            decode(""),
            decode(""),
            decode("")
    };

    private final long[] values;
    private int count;
    private boolean full;

    public LongRingBuffer(int capacity) {
        this.values = new long[capacity];
    }

    public void add(long value) {
        // A capacity of 0 makes every add throw ArrayIndexOutOfBoundsException.
        values[count++] = value;
        advance();
    }

    /**
     * Returns a snapshot view of the buffer.
     */
    public LongSnapshot snapshot() {
        return new LongSnapshotView(values, count, full);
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
        // Stored values are left in place; resetting count and full alone makes size read 0 and
        // restarts writing at slot 0.
        count = 0;
        full = false;
    }

    @Override
    public String toString() {
        // The TEXT pieces are used in the order 1, 2, 0 around the array, count and full; format
        // receives every slot, not just the first size.
        return TEXT[1] + ArrayFormatter.format(values)
                + TEXT[2] + count + TEXT[0] + full
                + '}';
    }

    private void advance() {
        // Example: with capacity 2, the second add brings count to 2, which sets full and resets
        // count to 0, so the third add overwrites the first value.
        if (count >= values.length) {
            full = true;
            count = 0;
        }
    }

    /** Reverses the XOR mask applied to the embedded strings. */
    private static String decode(String masked) {
        // Each character is XORed with a key chosen by its index modulo 5, and the result is
        // interned.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
