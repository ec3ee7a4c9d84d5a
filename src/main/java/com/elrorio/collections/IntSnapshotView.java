package com.elrorio.collections;

public class IntSnapshotView implements IntSnapshot {

    private final int[] values;

    /** ring is the buffer, next the place of its next write, full whether it has wrapped. */
    public IntSnapshotView(int[] ring, int next, boolean full) {
        values = new int[full ? ring.length : next];
        int start = full ? next : 0;
        for (int i = 0; i < values.length; i++) {
            values[i] = ring[(start + i) % ring.length];
        }
    }

    public int[] toArray() {
        return values.clone();
    }
}
