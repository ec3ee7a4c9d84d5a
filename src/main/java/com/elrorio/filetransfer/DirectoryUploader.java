/*
 * Walks the local folder depth-first, calling the client's deleteRemoteFile on each folder's
 * relative path and queuing one FileUploadTask per file, keyed by its absolute path; start then
 * runs the tasks. A task connects its session, steps from the start folder down to the file's
 * folder, uploads and closes the session again, retrying with back-off up to attempts. cancel and
 * skip may be called from another thread: they set a task's flag and stop its session's current
 * transfer.
 */
package com.elrorio.filetransfer;

import com.elrorio.files.Backoff;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

/**
 * Uploads a local folder with all it holds into the client's remote folder: the upload twin of
 * {@link TransferSession}. Each file is a task with its own retries and back-off, run on copies of the client's
 * session, one after the other or on {@code threads} threads.
 */
public class DirectoryUploader {

    private final FileTransferClient client;
    private final File directory;
    private final String suffix;
    private final boolean resumable;
    private final boolean overwrite;
    private final int attempts;
    private final Backoff backoff;
    /**
     * 0 or less: every task runs in start's thread on one shared session copy; more: a pool of
     * that size with a session copy per file.
     */
    private final int threads;
    /**
     * Insertion order is the walk order, and so the order of a sequential run.
     */
    private final Map<File, FileUploadTask> tasks = new LinkedHashMap<File, FileUploadTask>();
    private CountDownLatch latch;

    public DirectoryUploader(FileTransferClient client, File directory, String suffix, boolean resumable, boolean overwrite,
                             int attempts, Backoff backoff, int threads) {
        this.client = client;
        this.directory = directory;
        this.suffix = suffix;
        this.resumable = resumable;
        this.overwrite = overwrite;
        this.attempts = attempts;
        this.backoff = backoff;
        this.threads = threads;
    }

    public void start() throws TransferException {
        List<String> folders = new ArrayList<String>();
        folders.add(client.getServerReply());
        FileTransferSession sequential = threads > 0 ? null : client.copy();
        collectTasks(directory, directory.getName(), folders, sequential);
        // Sized only after the walk, when the task count is known; each task counts down once, in
        // call's finally.
        latch = new CountDownLatch(tasks.size());
        if (sequential == null) {
            ExecutorService executor = Executors.newFixedThreadPool(threads);
            for (FileUploadTask task : tasks.values()) {
                executor.submit(task);
            }
            // Returns once every task has counted down, or at once on interrupt; shutdownNow then
            // interrupts running tasks and drops queued ones.
            try {
                latch.await();
            } catch (InterruptedException e) {
                // ends the wait
            }
            executor.shutdownNow();
            return;
        }
        // The first task that throws ends start with its error wrapped; later files are not tried.
        for (FileUploadTask task : tasks.values()) {
            try {
                task.call();
            } catch (Exception e) {
                throw TransferException.wrap(e);
            }
        }
    }

    public void cancel() {
        for (FileUploadTask task : tasks.values()) {
            task.cancel();
        }
    }

    public void skip(File file) {
        // Looked up by absolute path, so relative and absolute File forms of one file match;
        // unknown files are ignored.
        FileUploadTask task = tasks.get(file.getAbsoluteFile());
        if (task != null) {
            task.cancel();
        }
    }

    // Makes the remote folder of local (path under the client's folder) and a task for each file in it.
    private void collectTasks(File local, String path, List<String> folders, FileTransferSession sequential) throws TransferException {
        client.deleteRemoteFile(path);
        // Each level copies the list so siblings don't share steps: start folder /up and local
        // tree d/sub/f give f the steps [/up, d, sub].
        List<String> here = new ArrayList<String>(folders);
        here.add(local.getName());
        File[] children = local.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].isDirectory()) {
                collectTasks(children[i], path + "/" + children[i].getName(), here, sequential);
            } else {
                FileTransferSession session = sequential != null ? sequential : client.copy();
                tasks.put(children[i].getAbsoluteFile(), new FileUploadTask(session, here, children[i]));
            }
        }
    }

    private class FileUploadTask implements Callable<Void> {
        private final FileTransferSession transfer;
        private final List<String> folders;
        private final File localFile;
        private int failureCount;
        private boolean completed;
        private Exception error;
        private volatile boolean cancelled;

        FileUploadTask(FileTransferSession transfer, List<String> folders, File localFile) {
            this.transfer = transfer;
            this.folders = folders;
            this.localFile = localFile;
        }

        /**
         * With attempts 3: fail, fail, succeed ends clean; three failures rethrow the last error;
         * a cancelled task never throws, and attempts 0 makes no try.
         */
        public Void call() throws Exception {
            try {
                while (!completed && failureCount < attempts && !cancelled) {
                    attempt();
                }
                if (!cancelled && error != null) {
                    throw error;
                }
            } finally {
                latch.countDown();
            }
            return null;
        }

        void cancel() {
            cancelled = true;
            // Also stops the session's current transfer; with FtpTransfer, clearQueue sets the
            // flag its copy loop checks between chunks.
            transfer.clearQueue();
        }

        private void attempt() {
            error = null;
            if (failureCount > 0) {
                // No wait before the first try; each retry parks for the next back-off delay.
                LockSupport.parkNanos(backoff.nextDelayNanos());
            }
            try {
                if (!transfer.isOpen()) {
                    transfer.connect();
                }
                transfer.setLocalDirectory(localFile.getParentFile());
                // The steps begin with the absolute start folder, so each try reaches the file's
                // folder wherever connect left the session.
                for (String folder : folders) {
                    transfer.changeRemoteDirectory(folder);
                }
                upload();
                completed = true;
            } catch (Exception e) {
                error = e;
                failureCount++;
            } finally {
                try {
                    // Closes the session after every try, successful or not (for FtpTransfer,
                    // reconnect logs out and disconnects), so the next try or task connects
                    // afresh.
                    transfer.reconnect();
                } catch (TransferException ignored) {
                }
            }
        }

        // Resumes a shorter remote file if resumable, keeps an existing one unless overwrite, else stores it
        // whole (under the name with the suffix first, if there is one).
        private void upload() throws TransferException {
            long remoteSize;
            try {
                // With FtpTransfer this is the remote SIZE; any failure, a missing file included,
                // counts as -1, absent.
                remoteSize = transfer.getRemoteTime(localFile.getName());
            } catch (TransferException e) {
                remoteSize = -1;
            }
            // Local 1000 bytes, remote 400, resumable: the upload resumes at byte 400; a remote of
            // 1000 or more falls through to the overwrite check.
            if (remoteSize >= 0 && resumable && remoteSize < localFile.length()) {
                transfer.setLocalLength(localFile, remoteSize);
            } else if (remoteSize >= 0 && !overwrite) {
                return;
            } else if (suffix.isEmpty()) {
                transfer.deleteLocalFile(localFile);
            } else {
                transfer.downloadTo(suffix, localFile);
            }
        }
    }
}
