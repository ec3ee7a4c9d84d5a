package com.elrorio.filetransfer;

import java.io.IOException;
import java.io.InputStream;

class ProgressInputStream extends InputStream {
    private final InputStream source;
    private final String fileName;
    private final String remotePath;
    private final String transferType;
    private final long offset;
    private final long totalSize;
    private final long threshold;
    private long bytesRead;
    private long lastReported;
    final FileTransferClient dispatcher;//NOSONAR

    private ProgressInputStream(FileTransferClient filetransferclient, InputStream inputstream, String s, String s1, String s2, long l, long l1, long l2) {
        dispatcher = filetransferclient;
        source = inputstream;
        fileName = s;
        remotePath = s1;
        transferType = s2;
        offset = l;
        totalSize = l1;
        threshold = l2;
    }

    @Override
    public int read()
            throws IOException {
        int i = source.read();
        if (i != -1) {
            bytesRead++;
            reportProgress();
        }
        return i;
    }

    @Override
    public int read(byte abyte0[], int i, int j)
            throws IOException {
        int k = source.read(abyte0, i, j);
        if (k != -1) {
            bytesRead += k;
            reportProgress();
        }
        return k;
    }

    @Override
    public long skip(long l)
            throws IOException {
        long l1 = source.skip(l);
        if (l1 != -1L) {
            bytesRead += l1;
            reportProgress();
        }
        return l1;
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
    public void mark(int i) {
        source.mark(i);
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
        return bytesRead - lastReported > threshold;
    }

    private void fireProgressEvent() {
        lastReported = bytesRead;
        FileTransferClient.fireEvent(dispatcher, new FileTransferProgressEvent(dispatcher, fileName, remotePath, transferType, 0, offset + bytesRead, 0L, totalSize));
    }

    ProgressInputStream(FileTransferClient filetransferclient, InputStream inputstream, String s, String s1, String s2, long l, long l1, long l2, AccessMarker accessmarker) {
        this(filetransferclient, inputstream, s, s1, s2, l, l1, l2);
    }
}
