package com.elrorio.collections;

public class LongSnapshotView implements LongSnapshot {

    private final long[] values;

    /** ring is the buffer, next the place of its next write, full whether it has wrapped. */
    public LongSnapshotView(long[] ring, int next, boolean full) {
        values = new long[full ? ring.length : next];
        int start = full ? next : 0;
        for (int i = 0; i < values.length; i++) {
            values[i] = ring[(start + i) % ring.length];
        }
    }

    public long[] toArray() {
        return values.clone();
    }
}
