package com.elrorio.collections;

/**
 * The values of an IntRingBuffer at one moment.
 */
public interface IntSnapshot {

    /** The values, oldest first. */
    int[] toArray();
}
