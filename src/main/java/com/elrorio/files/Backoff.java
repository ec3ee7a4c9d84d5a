package com.elrorio.files;

/**
 * The pause between retries of a download.
 */
public interface Backoff {

    long nextDelayNanos();
}
