package com.elrorio.files;

/**
 * A time span; of and valueOf take seconds, ofMillis milliseconds. As a retry back-off it waits
 * the same span each time.
 */
public final class Timeout implements Backoff {

    private final long millis;

    private Timeout(long millis) {
        this.millis = millis;
    }

    public static Timeout of(long seconds) {
        return new Timeout(seconds * 1000L);
    }

    public static Timeout valueOf(long seconds) {
        return of(seconds);
    }

    public static Timeout ofMillis(long millis) {
        return new Timeout(millis);
    }

    public long toMillis() {
        return millis;
    }

    public long nextDelayNanos() {
        return millis * 1000000L;
    }
}
