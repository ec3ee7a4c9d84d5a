/*
 * Counts the bytes passed to the wrapped stream and, after each write call, decides whether to
 * report progress to the owning client. Both write overloads forward first, then count, then
 * check, so a failing write throws before anything is counted or reported. flush and close only
 * delegate and never report.
 */
package com.elrorio.filetransfer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an {@link OutputStream} and delivers {@link FileTransferProgressEvent}s
 * to the owning {@link FileTransferClient} once more than {@code notifyStep} bytes
 * have been written since the last event, or when the total size is reached.
 */
class ProgressOutputStream extends OutputStream {

    private final OutputStream delegate;
    private final FileTransferClient owner;
    private final String remotePath;
    private final String localPath;
    private final String fileName;
    private final long startOffset;
    private final long totalSize;
    private final long notifyStep;

    /**
     * Counts only bytes written through this wrapper; startOffset is added only when reporting.
     */
    private long bytesWritten;
    /**
     * The bytesWritten value at the last event, 0 before the first.
     */
    private long lastNotified;

    ProgressOutputStream(FileTransferClient owner, OutputStream delegate, String remotePath,
                         String localPath, String fileName, long startOffset,
                         long totalSize, long notifyStep) {
        this.owner = owner;
        this.delegate = delegate;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.fileName = fileName;
        this.startOffset = startOffset;
        this.totalSize = totalSize;
        this.notifyStep = notifyStep;
    }

    public void write(int b) throws IOException {
        delegate.write(b);
        bytesWritten++;
        maybeNotify();
    }

    public void write(byte[] b, int off, int len) throws IOException {
        delegate.write(b, off, len);
        // Adds len, not the array length, so only the bytes in the written slice are counted.
        bytesWritten += len;
        maybeNotify();
    }

    public void flush() throws IOException {
        delegate.flush();
    }

    public void close() throws IOException {
        delegate.close();
    }

    private void maybeNotify() {
        if (isNotifyDue()) {
            notifyProgress();
        }
    }

    private boolean isNotifyDue() {
        // The comparison is strict. With notifyStep 1000 and 600-byte writes, nothing fires at
        // 600, one event fires at 1200 (1200 - 0 > 1000), and the next at 2400, or earlier once
        // bytesWritten equals totalSize. That totalSize test ignores startOffset.
        return (bytesWritten - lastNotified) > notifyStep || bytesWritten == totalSize;
    }

    private void notifyProgress() {
        // Set before the event is built and fired, so even if firing throws, the step counter has
        // already advanced.
        lastNotified = bytesWritten;
        // Reports the position as startOffset + bytesWritten, so a transfer resumed at 500 reports
        // 600 after 100 bytes; mode is fixed at 1 and time at 0.
        FileTransferProgressEvent event = new FileTransferProgressEvent(
                owner,
                remotePath,
                localPath,
                fileName,
                1,
                startOffset + bytesWritten,
                0L,
                totalSize);
        FileTransferClient.fireEvent(owner, event);
    }

    ProgressOutputStream(FileTransferClient owner, OutputStream delegate, String remotePath, String localPath,
                         String fileName, long startOffset, long totalSize, long notifyStep, AccessMarker marker) {
        // The marker argument is ignored; this overload behaves exactly like the main constructor.
        this(owner, delegate, remotePath, localPath, fileName, startOffset, totalSize, notifyStep);
    }
}
