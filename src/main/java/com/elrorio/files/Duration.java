/*
 * Immutable span in milliseconds. of and ofMillis build the same thing, and neither checks the
 * value, so negative spans are accepted.
 */
package com.elrorio.files;

/**
 * A time span in milliseconds.
 */
public final class Duration {

    private final long millis;

    private Duration(long millis) {
        this.millis = millis;
    }

    public static Duration of(long millis) {
        return new Duration(millis);
    }

    public static Duration ofMillis(long millis) {
        return new Duration(millis);
    }

    public long toMillis() {
        return millis;
    }
}
