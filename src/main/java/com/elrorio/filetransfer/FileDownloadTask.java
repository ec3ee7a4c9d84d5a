/*
 * Downloads one file through a FileTransferSession, retrying failed attempts after a backoff
 * delay. call repeats attempts until one completes, failures reach retries, or cancel is called.
 * Each attempt connects if needed, points the local directory at the file's parent, walks
 * folderNames on the remote side, fetches, optionally verifies, copies the remote modification
 * time, and reconnects afterwards. The last failure is rethrown unless the task was cancelled, and
 * listener.onFinished runs either way.
 */
package com.elrorio.filetransfer;

import com.elrorio.files.Checks;
import com.elrorio.files.Backoff;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

public class FileDownloadTask implements Callable<Void> {

    private final FileTransferSession transfer;
    private final List<String> folderNames;
    private final File localFile;
    private final String name;
    private final boolean verify;
    private final boolean preserveTimestamp;
    private final int retries;
    private final Backoff backoff;
    private final DownloadTaskListener listener;
    private int failureCount;
    private boolean completed;
    private Exception error;
    /**
     * Volatile because cancel is called from another thread and must be seen at the next
     * shouldContinue check.
     */
    private volatile boolean cancelled;

    public FileDownloadTask(FileTransferSession transfer, List<String> folderNames,
            File localFile, boolean verify, boolean preserveTimestamp, int retries,
            Backoff backoff, DownloadTaskListener listener) {
        Checks.checkNotNull(transfer);

        this.transfer = transfer;
        Checks.checkNotNull(folderNames);

        this.folderNames = folderNames;
        Checks.checkNotNull(localFile);

        this.localFile = localFile;
        this.name = localFile.getName();
        this.verify = verify;
        this.preserveTimestamp = preserveTimestamp;
        // Caps failed attempts: with 3, a file failing every time is tried three times, and with 0
        // or less call makes no attempt and returns without error.
        this.retries =  retries;
        Checks.checkNotNull(backoff);

        this.backoff =  backoff;
        Checks.checkNotNull(listener);

        this.listener =  listener;
    }

    public Void call() throws Exception {
        try {
            while (shouldContinue()) {
                attemptTransfer();
            }
            // error holds only the last attempt's failure; a successful attempt has cleared it
            // through resetState.
            rethrowError();
        } finally {
            listener.onFinished(this);
        }
        return null;
    }

    public void cancel() {
        cancelled = true;
        // Clearing the queue lets an attempt in progress stop early; the loop then exits because
        // cancelled is true.
        transfer.clearQueue();
    }

    @Override
    public String toString() {
        return decode("") + folderNames + decode("") + localFile + decode("")
                + name + '\'' + decode("") + verify + decode("") + preserveTimestamp + decode("")
                + retries + decode("") + backoff + decode("")
                + failureCount + decode("") + completed
                + decode("") + error + decode("")
                + cancelled + '}';
    }

    // Text literals are stored XOR-encoded and decoded on use.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the character's position, repeating every five characters.
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private boolean shouldContinue() {
        boolean proceed = !completed;

        if (proceed) {
            proceed = failureCount < retries;
        }

        if (proceed) {
            proceed = !cancelled;
        }

        return proceed;
    }

    private void attemptTransfer() {
        // Clearing both fields first keeps a failure from an earlier attempt from outliving a
        // later success.
        resetState();
        // The first attempt runs at once; only after at least one failure does the thread park for
        // the backoff's next delay.
        waitBeforeRetry();

        try {
            prepareTarget();
            downloadFile();
            verifyDownload();
            applyTimestamp();
            markCompleted();
        } catch (Exception ex) {
            recordFailure(ex);
        } finally {
            // Reconnect runs after every attempt, and its TransferException is ignored so it
            // cannot replace the recorded error.
            closeTransfer();
        }
    }

    private void rethrowError() throws Exception {
        // A cancelled task returns normally even when its last attempt failed.
        if (!cancelled && error != null) {
            throw error;
        }
    }

    private void resetState() {
        completed = false;
        error = null;
    }

    private void markCompleted() {
        completed = true;
    }

    private void recordFailure(Exception exception) {
        error = exception;
        failureCount++;
    }

    private void waitBeforeRetry() {
        if (failureCount > 0) {
            LockSupport.parkNanos(backoff.nextDelayNanos());
        }
    }

    private void prepareTarget() throws Exception {
        if (!transfer.isOpen()) {
            transfer.connect();
        }

        transfer.setLocalDirectory(localFile.getParentFile());
        changeDirectories();
    }

    private void downloadFile() throws TransferException {
        // Both arguments are the local file's name, since name was taken from localFile in the
        // constructor.
        transfer.resolveRemoteFile(localFile.getName(), name);
    }

    private void verifyDownload() throws Exception {
        boolean verified = true;

        if (verify) {
            // With verify off, verified stays true and no check is made.
            verified = transfer.verifyFile(localFile, name);
        }

        if (!verified) {
            throw new Exception(String.format(decode(""), localFile, name));
        }
    }

    private void applyTimestamp() {
        if (preserveTimestamp) {
            try {
                // Any failure reading the remote date or applying it is ignored, so the timestamp
                // never causes an attempt to fail.
                Date lastModified = transfer.getRemoteDate(name);

                localFile.setLastModified(lastModified.getTime());
            } catch (Exception ignored) {
            }
        }
    }

    private void closeTransfer() {
        try {
            transfer.reconnect();
        } catch (TransferException ignored) {
        }
    }

    /**
     * Folders are entered in list order, each relative to the one before it.
     */
    private void changeDirectories() throws Exception {
        String folder = null;
        Iterator<String> it = folderNames.iterator();
        while (it.hasNext()) {
            folder = it.next();

            transfer.changeRemoteDirectory(folder);
        }
    }
}
