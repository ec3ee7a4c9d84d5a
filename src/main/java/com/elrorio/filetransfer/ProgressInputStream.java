/*
 * Wraps an input stream so that reading through it counts the bytes consumed, and publishes a
 * FileTransferProgressEvent through FileTransferClient.fireEvent whenever the count has grown by
 * more than a threshold since the last event. The read and skip overrides delegate to the source,
 * add the amount it returned to bytesRead, then call reportProgress. reportProgress compares the
 * count against lastReported and, once past the threshold, records the new mark before firing.
 * Close, mark, reset and available pass straight through and leave both counters unchanged.
 */
package com.elrorio.filetransfer;

import java.io.IOException;
import java.io.InputStream;

class ProgressInputStream extends InputStream {
    private final InputStream source;
    private final String fileName;
    private final String remotePath;
    private final String transferType;
    /**
     * Position the stream started from; each event reports offset plus bytesRead, so with offset
     * 5000 and 1001 bytes read the event carries 6001.
     */
    private final long offset;
    private final long totalSize;
    private final long threshold;
    private long bytesRead;
    /**
     * Value of bytesRead at the last event, zero until the first one fires.
     */
    private long lastReported;
    final FileTransferClient dispatcher;//NOSONAR

    private ProgressInputStream(FileTransferClient dispatcher, InputStream source, String fileName, String remotePath, String transferType, long offset, long totalSize, long threshold) {
        this.dispatcher = dispatcher;
        this.source = source;
        this.fileName = fileName;
        this.remotePath = remotePath;
        this.transferType = transferType;
        this.offset = offset;
        this.totalSize = totalSize;
        this.threshold = threshold;
    }

    @Override
    public int read()
            throws IOException {
        int b = source.read();
        if (b != -1) {
            bytesRead++;
            reportProgress();
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int off, int len)
            throws IOException {
        int count = source.read(buffer, off, len);
        if (count != -1) {
            bytesRead += count;
            reportProgress();
        }
        return count;
    }

    @Override
    public long skip(long n)
            throws IOException {
        long skipped = source.skip(n);
        if (skipped != -1L) {
            bytesRead += skipped;
            reportProgress();
        }
        return skipped;
    }

    @Override
    public int available()
            throws IOException {
        return source.available();
    }

    @Override
    public void close()
            throws IOException {
        source.close();
    }

    @Override
    public void mark(int readlimit) {
        source.mark(readlimit);
    }

    @Override
    public void reset()
            throws IOException {
        source.reset();
    }

    @Override
    public boolean markSupported() {
        return source.markSupported();
    }

    private void reportProgress() {
        if (!isThresholdReached()) {
            return;
        } else {
            fireProgressEvent();
            return;
        }
    }

    private boolean isThresholdReached() {
        // Strictly greater: with threshold 1000, reading exactly 1000 bytes fires nothing, while
        // one more byte fires and moves lastReported to 1001.
        return bytesRead - lastReported > threshold;
    }

    private void fireProgressEvent() {
        lastReported = bytesRead;
        FileTransferClient.fireEvent(dispatcher, new FileTransferProgressEvent(dispatcher, fileName, remotePath, transferType, 0, offset + bytesRead, 0L, totalSize));
    }

    /**
     * Package-level entry point; the marker argument is not used and the other arguments go to the
     * private constructor.
     */
    ProgressInputStream(FileTransferClient dispatcher, InputStream source, String fileName, String remotePath, String transferType, long offset, long totalSize, long threshold, AccessMarker marker) {
        this(dispatcher, source, fileName, remotePath, transferType, offset, totalSize, threshold);
    }
}
