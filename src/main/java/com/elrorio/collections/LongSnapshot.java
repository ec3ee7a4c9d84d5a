package com.elrorio.collections;

/**
 * The values of a LongRingBuffer at one moment.
 */
public interface LongSnapshot {

    /** The values, oldest first. */
    long[] toArray();
}
