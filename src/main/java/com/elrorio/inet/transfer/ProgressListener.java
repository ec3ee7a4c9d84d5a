package com.elrorio.inet.transfer;

/**
 * Told how many bytes a running transfer has moved so far.
 */
public interface ProgressListener {

    void progress(long bytes);
}
