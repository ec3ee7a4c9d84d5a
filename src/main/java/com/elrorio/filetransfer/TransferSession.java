/*
 * Downloads a remote directory tree into the session's local directory. execute builds a tree of
 * listings, creates the matching local folders, and makes one FileDownloadTask per file, keyed by
 * its remote path. It then runs the tasks on a fixed thread pool or one after another, and each
 * onFinished call counts down a latch sized to the task count. After waiting it surfaces the first
 * task failure and clears all run state, so stop and stopTask only have tasks to act on while
 * execute is running.
 */
package com.elrorio.filetransfer;

import com.elrorio.files.Backoff;
import com.elrorio.files.FileUtil;
import com.elrorio.files.Checks;
import com.elrorio.collections.TreeNode;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Handles a recursive transfer session.
 */
public class TransferSession
    implements DownloadTaskListener {

    private final FileTransferSession session;
    private final String remotePath;
    private final boolean verify;
    private final boolean preserveTimestamp;
    private final int attempts;
    private final Backoff backoff;
    private final String separator;
    /**
     * A value above zero means a pool of that many threads; zero or less runs tasks one after
     * another on the calling thread.
     */
    private final int threadCount;

    private Map<String, FileDownloadTask> tasks;
    private final List<Future<Void>> futures = new LinkedList<Future<Void>>();
    private ExecutorService executor;
    private TreeNode<DirectoryListing<FileEntry>> tree;
    private CountDownLatch latch;

    public TransferSession(FileTransferSession session, String remotePath, boolean verify, boolean preserveTimestamp, int attempts, Backoff backoff, String separator, int threadCount) {
        Checks.checkNotNull(session);
        this.session = session;
        Checks.checkNotNull(remotePath);
        this.remotePath = remotePath;
        this.verify = verify;
        this.preserveTimestamp = preserveTimestamp;
        this.attempts = attempts;
        Checks.checkNotNull(backoff);
        this.backoff = backoff;
        Checks.checkNotNull(separator);
        this.separator = separator;
        this.threadCount = threadCount;
    }

    /**
     * The steps depend on each other: folders and tasks come from the tree, and the latch count is
     * the task count, so the latch must be created after the tasks. cleanup runs even when a step
     * throws.
     */
    public void execute()
        throws TransferException {
        openTree();
        createRemoteDirectories();
        createTasks();
        createLatch();

        try {
            if (isParallel()) {
                startExecutor();
            } else {
                runSequentially();
            }
            awaitCompletion();
        } finally {
            cleanup();
        }
    }

    public void stop() {
        for (FileDownloadTask task : tasks.values()) {
            task.cancel();
        }
    }

    public void stopTask(String path) {
        FileDownloadTask task = findTask(path);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * The latch reaches zero after as many calls as there are tasks, and only then can
     * awaitCompletion go on.
     */
    public void onFinished(FileDownloadTask task) {
        latch.countDown();
    }

    private void openTree()
        throws TransferException {
        tree = RemoteTreeBuilder.build(remotePath, session);
    }

    private void createRemoteDirectories()
        throws TransferException {
        createDirectories(session.getLocalDirectory(), tree);
    }

    private void createTasks()
        throws TransferException {
        tasks = new HashMap<String, FileDownloadTask>();
        LinkedList<String> rootPaths = buildRootList();
        collectTree(session.getLocalDirectory(), rootPaths, tree);
    }

    private LinkedList<String> buildRootList()
        throws TransferException {
        LinkedList<String> rootPaths = new LinkedList<String>();

        // Every task path starts with the server reply, and collectTree then adds the tree's
        // folder names after it.
        rootPaths.add(session.getServerReply());

        return rootPaths;
    }

    private void collectTree(File local, List<String> remotePaths, TreeNode<DirectoryListing<FileEntry>> tree)
        throws TransferException {
        String nodeDisplay = tree.getValue().directory.getName();

        // Each level appends its folder name, and every child gets a copy of the list, so siblings
        // never see each other's names. For example, with root "docs" and child "img", files in
        // img get [reply, "docs", "img"].
        remotePaths.add(nodeDisplay);

        File localChild = localFile(local, nodeDisplay);

        collectTasks(localChild, remotePaths, tree.getValue().files);
        for (TreeNode<DirectoryListing<FileEntry>> n : tree.getChildren()) {
            collectTree(localChild, new LinkedList<String>(remotePaths), n);
        }
    }

    private void createLatch() {
        latch = new CountDownLatch(tasks.size());
    }

    private void createDirectories(File local, TreeNode<DirectoryListing<FileEntry>> tree)
        throws TransferException {
        try {
            String nodeDisplay = tree.getValue().directory.getName();
            File localDir = localFile(local, nodeDisplay);

            FileUtil.ensureDirectory(localDir);
            for (TreeNode<DirectoryListing<FileEntry>> n : tree.getChildren()) {
                createDirectories(localDir, n);
            }
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    private void collectTasks(File local, List<String> remotePaths, Collection<FileEntry> entries)
        throws TransferException {
        for (FileEntry e : entries) {
            String entryName = e.getName();
            FileDownloadTask task = newTask(remotePaths, localFile(local, entryName));

            // HashMap.put replaces an existing key, so two entries that produce the same key leave
            // only the later task, and the latch is sized from that smaller count.
            tasks.put(buildKey(remotePaths, entryName), task);
        }
    }

    // The local file of a listed name, kept inside its folder.
    private static File localFile(File folder, String name)
        throws TransferException {
        File file = new File(folder, name);

        // The normalized absolute path must begin with the folder's path, compared element by
        // element. A name such as "../etc" resolves outside the folder and throws with that name
        // as the message.
        if (!file.toPath().toAbsolutePath().normalize().startsWith(folder.toPath().toAbsolutePath().normalize())) {
            throw new TransferException(name);
        }
        return file;
    }

    private String buildKey(List<String> folderNames, String entryName) {
        StringBuilder builder = new StringBuilder();

        for (String s : folderNames) {
            builder.append(s);
            // A separator is added only when a name does not already end with one. With separator
            // "/", the list ["/", "docs"] and the entry "a.txt" give "/docs/a.txt".
            if (!s.endsWith(separator)) {
                builder.append(separator);
            }
        }
        builder.append(entryName);

        return builder.toString();
    }

    private boolean isParallel() {
        return threadCount > 0;
    }

    private void startExecutor() {
        executor = Executors.newFixedThreadPool(threadCount);
        for (FileDownloadTask task : tasks.values()) {
            futures.add(executor.submit(task));
        }
    }

    private void awaitCompletion()
        throws TransferException {
        try {
            // The latch is awaited first, then each future's get rethrows a failure. The cause of
            // the first failing future, in submission order, is wrapped, and an interruption ends
            // the wait without an error.
            latch.await();
            for (Future<Void> future : futures) {
                future.get();
            }
        } catch (InterruptedException e) {
            // ignore interruptions
        } catch (ExecutionException e) {
            throw TransferException.wrap(e.getCause());
        }
    }

    private void cleanup() {
        tasks = null;
        futures.clear();
        if (executor != null) {
            // shutdownNow also interrupts any task still running, for example after a failure or
            // an interruption.
            executor.shutdownNow();
            executor = null;
        }
        tree = null;
        latch = null;
    }

    private FileDownloadTask findTask(String path) {
        return tasks.get(path);
    }

    private FileDownloadTask newTask(List<String> folderNames, File local) {
        // In parallel mode each task gets its own session from session.copy(), while sequential
        // tasks all share the one session.
        FileTransferSession s = isParallel() ? session.copy() : session;

        return new FileDownloadTask(s, folderNames, local, verify, preserveTimestamp, attempts, backoff, this);
    }

    private void runSequentially()
        throws TransferException {
        try {
            for (FileDownloadTask task : tasks.values()) {
                // The tasks run in the map's iteration order, and the first exception stops the
                // rest and is wrapped as a TransferException.
                task.call();
            }
        } catch (Exception e) {
            throw TransferException.wrap(e);
        }
    }

}
