package com.elrorio.inet.transfer;

/**
 * A {@link ProgressListener} for transfers whose progress is counted elsewhere.
 */
public class SilentProgressListener implements ProgressListener {

    public void progress(long bytes) {
        // counted by the caller's stream
    }
}
