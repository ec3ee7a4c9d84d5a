/*
 * Extraction progress event that carries its source, an amount and the ProgressUnit the amount is
 * counted in, all fixed at construction and never changed.
 */
package com.elrorio.archive;

import java.util.EventObject;

public class ExtractProgressEvent extends EventObject {

    private final int bytes;
    private final ProgressUnit unit;

    public ExtractProgressEvent(Object source, int bytes, ProgressUnit unit) {
        super(source);
        this.bytes = bytes;
        this.unit = unit;
    }

    public int getBytes() {
        return bytes;
    }

    public ProgressUnit getUnit() {
        return unit;
    }
}
