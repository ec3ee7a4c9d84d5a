/*
 * Implements the FileTransferSession operations over Amazon S3 through the S3Client wrapper,
 * taking a path's first part as the bucket and the rest as the object key. The current location is
 * bucketName plus settings.directory, and paths go through locate, which resolves them against
 * getServerReply() into a bucket and a key. Folders are empty marker objects whose key ends in the
 * separator, and listings are rebuilt from the keys under a prefix. Single downloads stream on the
 * calling thread, folder transfers run on a worker thread joined before returning, and progress
 * reaches the listeners through fire and the onProgress and onCompleted callbacks.
 */
package com.elrorio.filetransfer;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Region;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.elrorio.digest.DigestAlgorithm;
import com.elrorio.digest.Digests;
import com.elrorio.inet.s3.S3Client;
import com.elrorio.inet.s3.TransferCompletedEvent;
import com.elrorio.inet.s3.TransferErrorEvent;
import com.elrorio.inet.s3.TransferListener;
import com.elrorio.inet.s3.TransferProgressEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * An S3 session: the access key is the user name, the secret the password. Buckets are the
 * folders of the root, key prefixes ending in the path separator the folders below them. The
 * method names of FileTransferSession carry the meanings the other sessions give them.
 */
public class S3Transfer implements FileTransferSession, FileTransferConstants, TransferListener {

    /** What a session hands on to the sessions of its worker threads. */
    static class Settings {
        /**
         * Read by client() only when it makes a client; the proxy and timeout setters change this
         * object in place.
         */
        ClientConfiguration configuration = new ClientConfiguration();
        /**
         * When null or empty the SDK's default endpoint is kept; otherwise client() points the
         * client at it.
         */
        String endpoint;
        /** The key prefix of the current folder in the current bucket. */
        String directory = "";
        /**
         * Passed to S3Client.upload for each file upload; getStorageOptions returns it.
         */
        boolean serverSideEncryption;
    }

    String accessKey;
    String secretKey;
    /**
     * Shared by reference with every copy(), so a folder change, proxy or timeout set through a
     * copy is seen here too.
     */
    Settings settings = new Settings();
    /**
     * Null at the root, where listings show the buckets; setDirectory sets it together with
     * settings.directory.
     */
    String bucketName;
    /**
     * A Vector, so each add and remove is synchronized; copy() copies its contents into the copy's
     * own list.
     */
    final List<FileTransferListener> listeners = new Vector<FileTransferListener>();
    /**
     * Set by upload2, download2 and setSecure and returned by getStatus; no transfer in this class
     * reads it.
     */
    int transferMode = TYPE_BINARY;
    /**
     * Built lazily by client() and set back to null by connect() on failure and by reconnect();
     * isOpen() reports whether it exists.
     */
    private S3Client client;
    private File localDirectory = new File(".");
    private String host;
    private int port;
    private int mode;
    private boolean logging;
    private PrintStream logStream;
    /**
     * Volatile because clearQueue() may set it from another thread while download() loops on it.
     */
    private volatile boolean cancelled;
    /**
     * Kept after the transfer ends, so abort() and reset() can still reach the last worker
     * started.
     */
    private S3UploadThread uploadThread;
    private S3DownloadThread downloadThread;

    public S3Transfer(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    /**
     * The configuration and endpoint go into this session's Settings, so copies made later share
     * them.
     */
    public S3Transfer(String accessKey, String secretKey, ClientConfiguration configuration, String endpoint) {
        this(accessKey, secretKey);
        settings.configuration = configuration;
        settings.endpoint = endpoint;
    }

    /** The client, made on first use from the keys, the configuration and the endpoint (path-style). */
    synchronized S3Client client() {
        // Synchronized with reconnect() and isOpen(), so two threads never build two clients at
        // once or see a half-dropped one.
        if (client == null) {
            client = new S3Client(new BasicAWSCredentials(accessKey, secretKey), settings.configuration);
            // A custom endpoint also turns on path-style access, putting the bucket in the URL
            // path instead of the host name.
            if (settings.endpoint != null && settings.endpoint.length() > 0) {
                client.getClient().setEndpoint(settings.endpoint);
                client.getClient().setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
        }
        return client;
    }

    public Settings getSettings() {
        return settings;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getRemoteDirectory() {
        return settings.directory;
    }

    public boolean getStorageOptions() {
        return settings.serverSideEncryption;
    }

    /** Makes the folder of the given path below the current folder. */
    public void makeDirectory(String path) throws TransferException {
        // The path is appended to the current key as given, so it is taken as relative to the
        // current folder of the current bucket.
        createFolder(bucketName, settings.directory + path);
    }

    /** Makes a bucket in the given region. */
    public void createBucket(String name, Region region) throws TransferException {
        try {
            client().createBucket(name, region);
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    /** Splits a path, absolute or relative to the current folder, into bucket and key. */
    private String[] locate(String path) {
        Deque<String> parts = new ArrayDeque<String>();
        // A path not starting with the separator gets the current folder in front; since
        // getServerReply() ends in the separator, the two join without a gap.
        for (String part : (path.startsWith(PATH_SEPARATOR) ? path : getServerReply() + path).split(PATH_SEPARATOR)) {
            // ".." drops the last part kept so far; on an empty deque pollLast returns null and
            // nothing happens, so ".." never climbs above the root.
            if (part.equals("..")) {
                parts.pollLast();
            } else if (part.length() > 0 && !part.equals(DOT)) {
                // Empty parts, from leading or doubled separators, and DOT parts are skipped.
                parts.addLast(part);
            }
        }
        // Array elements are evaluated left to right, so pollFirst takes the bucket before the
        // rest is joined into the key; e.g. parts b, k, .., m leave b and m and give bucket b, key
        // m, while an empty deque gives a null bucket and an empty key.
        return new String[] {parts.pollFirst(), String.join(PATH_SEPARATOR, parts)};
    }

    private static String folderKey(String key) {
        // An empty key stands for the bucket itself and stays empty; any other key gets one
        // trailing separator, making it a folder prefix.
        return key.length() == 0 ? key : key + PATH_SEPARATOR;
    }

    private void createFolder(String bucket, String key) throws TransferException {
        try {
            // An empty key means the path names a bucket, so a bucket is made in the US standard
            // region instead of a marker.
            if (key.length() == 0) {
                client().createBucket(bucket, Region.US_Standard);
            } else {
                // A folder is an empty object whose key ends in the separator; listRemoteFiles
                // shows it as a folder and skips the marker itself.
                client().getClient().putObject(bucket, folderKey(key), "");
            }
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    /** The objects below a folder, folder markers included. */
    private List<S3ObjectSummary> objects(String[] folder) throws TransferException {
        try {
            // The prefix is the folder key with its trailing separator, or empty for a bucket
            // root, which lists every object in the bucket.
            return client().listObjects(folder[0], folderKey(folder[1]));
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    /**
     * Each listener gets the event through the event's accept, in the order the listeners were
     * added.
     */
    private void fire(FileTransferEvent event) {
        for (FileTransferListener listener : listeners) {
            event.accept(listener);
        }
    }

    /* ---- session ---- */

    public void connect() throws TransferException {
        try {
            // Listing the buckets makes a first request, so bad keys or an unreachable endpoint
            // show up here rather than on a later call.
            client().listBuckets();
        } catch (Exception e) {
            // Dropping the client makes isOpen() false and lets the next call build a new client,
            // picking up keys or settings changed in between.
            client = null;
            throw new TransferException(e.getMessage(), e);
        }
    }

    /** Closes the session. */
    public synchronized void reconnect() {
        if (client != null) {
            // Shuts the SDK client down before dropping it; the next client() call makes a fresh
            // one.
            client.getClient().shutdown();
            client = null;
        }
    }

    public synchronized boolean isOpen() {
        return client != null;
    }

    /** Clears the proxy settings. */
    public void disconnect() {
        // Nulls and -1 clear the proxy fields that setProxy and login fill in.
        settings.configuration.setProxyHost(null);
        settings.configuration.setProxyPort(-1);
        settings.configuration.setProxyUsername(null);
        settings.configuration.setProxyPassword(null);
    }

    public void setProxy(String host, int port) {
        // client() reads the configuration only when it makes a client.
        settings.configuration.setProxyHost(host);
        settings.configuration.setProxyPort(port);
    }

    /** Sets the proxy credentials. */
    public void login(String username, String password) {
        settings.configuration.setProxyUsername(username);
        settings.configuration.setProxyPassword(password);
    }

    /** Sets the proxy type: the SDK speaks to HTTP proxies only. */
    public void changeDirectory(String proxyType) {
    }

    public boolean isConnected() {
        return logging;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        logging = loggingEnabled;
    }

    public PrintStream getLogStream() {
        return logStream;
    }

    public void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getTimeout() {
        return settings.configuration.getConnectionTimeout();
    }

    public void setTimeout(long timeOut) {
        // The long is cast to int, so a value above Integer.MAX_VALUE wraps; e.g. 3,000,000,000
        // becomes negative.
        settings.configuration.setConnectionTimeout((int) timeOut);
    }

    public String getUsername() {
        return accessKey;
    }

    public void setUsername(String username) {
        // Only the field changes; a client already made keeps the credentials object it was built
        // with until reconnect() drops it.
        accessKey = username;
    }

    public String getPassword() {
        return secretKey;
    }

    public void setPassword(String password) {
        secretKey = password;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isPassiveMode() {
        // S3 has no passive mode, so this always reports false, and the setters below ignore their
        // argument.
        return false;
    }

    public void setPassiveMode(boolean isPassive) {
    }

    public void setBinaryMode(boolean isBinaryMode) {
    }

    public void setResumeEnabled(boolean resumeEnabled) {
    }

    public void setTimeZone(TimeZone timezone) {
    }

    public int getStatus() {
        return transferMode;
    }

    public void upload2() {
        transferMode = TYPE_ASCII;
    }

    public void download2() {
        transferMode = TYPE_BINARY;
    }

    public void setSecure(boolean isSecure) {
        transferMode = isSecure ? TYPE_AUTO : TYPE_BINARY;
    }

    public void addListener(FileTransferListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FileTransferListener listener) {
        listeners.remove(listener);
    }

    public Object getConfig() {
        // Builds the client on first use, like every other caller of client().
        return client();
    }

    public FileTransferSession copy() {
        // The copy gets its own client and cancel flag but shares this Settings object and starts
        // in the same bucket and local directory.
        S3Transfer copy = new S3Transfer(accessKey, secretKey);
        copy.settings = settings;
        copy.bucketName = bucketName;
        copy.localDirectory = localDirectory;
        // Listeners go into the copy's own Vector, so later adds or removes here don't reach the
        // copy.
        copy.listeners.addAll(listeners);
        return copy;
    }

    /* ---- local side ---- */

    public File getLocalDirectory() {
        return localDirectory;
    }

    public void setLocalDirectory(File localDirectory) {
        this.localDirectory = localDirectory;
    }

    public Enumeration listEntries() {
        // listFiles returns null when the path is not a readable directory; an empty enumeration
        // is returned then.
        File[] files = localDirectory.listFiles();
        return Collections.enumeration(Arrays.asList(files != null ? files : new File[0]));
    }

    /** Makes a local folder below the local directory. */
    public File resolveLocalFile(String name) {
        File folder = new File(localDirectory, name);
        // The result of mkdirs is not checked, so the folder is returned whether it was made,
        // already existed or could not be made.
        folder.mkdirs();
        return folder;
    }

    /* ---- remote folders ---- */

    /** The current folder. */
    public String getServerReply() {
        // Always ends in the separator, since settings.directory is empty or ends in one; e.g.
        // bucket trips with directory k plus a separator gives separator, trips, separator, k,
        // separator.
        return bucketName == null ? PATH_SEPARATOR : PATH_SEPARATOR + bucketName + PATH_SEPARATOR + settings.directory;
    }

    public String getDirectory() {
        return getServerReply();
    }

    public void setDirectory(String remoteDirectory) {
        String[] at = locate(remoteDirectory);
        bucketName = at[0];
        // At the root at[0] is null and at[1] empty, so bucketName becomes null and directory
        // empty; otherwise directory gets its trailing separator.
        settings.directory = folderKey(at[1]);
    }

    public void changeRemoteDirectory(String newDirectory) {
        setDirectory(newDirectory);
    }

    /** Goes up one folder. */
    public void makeDirectory() {
        // From a bucket's top folder this drops the bucket and returns to the root; at the root it
        // changes nothing.
        setDirectory("..");
    }

    public Enumeration listRemoteEntries() throws TransferException {
        return listRemoteFiles(getServerReply());
    }

    /** Lists a folder: the buckets at the root, else its objects and sub-folders. */
    public Enumeration listRemoteFiles(String remoteDirectory) throws TransferException {
        String[] at = locate(remoteDirectory);
        // Each entry's path is the resolved folder, in the same form getServerReply() builds.
        String path = at[0] == null ? PATH_SEPARATOR : PATH_SEPARATOR + at[0] + PATH_SEPARATOR + folderKey(at[1]);
        // Keyed by name in insertion order, so each sub-folder appears once, placed where its
        // first key was met.
        Map<String, FileEntry> entries = new LinkedHashMap<String, FileEntry>();
        try {
            if (at[0] == null) {
                // At the root each bucket is shown as a folder dated by its creation date.
                for (Bucket bucket : client().listBuckets()) {
                    entries.put(bucket.getName(), new FileEntry(bucket.getName(), path, true, false, 0, bucket.getCreationDate(), true, true));
                }
            }
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        }
        if (at[0] != null) {
            // objects() wraps its own failures, so this part sits outside the try above.
            for (S3ObjectSummary summary : objects(at)) {
                // Strips the folder prefix; e.g. with prefix p, key p plus a gives a, key p plus
                // img, separator, x gives img, separator, x, and the marker p itself gives an
                // empty name.
                String name = summary.getKey().substring(folderKey(at[1]).length());
                int end = name.indexOf(PATH_SEPARATOR);
                // A separator after the first character means the key lies deeper, so only its
                // first part is listed, as a folder; keys img, separator, x and img, separator, y
                // give one img entry.
                if (end > 0 && !entries.containsKey(name.substring(0, end))) {
                    entries.put(name.substring(0, end), new FileEntry(name.substring(0, end), path, true, false, 0, summary.getLastModified(), true, true));
                } else if (end < 0 && name.length() > 0) {
                    // A non-empty name with no separator is a file in this folder; the folder's
                    // own empty-named marker and names starting with the separator are skipped.
                    entries.put(name, new FileEntry(name, path, false, false, summary.getSize(), summary.getLastModified(), true, true));
                }
            }
        }
        // The enumeration returns the map's values in insertion order.
        return Collections.enumeration(entries.values());
    }

    /** The current folder's listing as text. */
    public String getCurrentRemoteDirectory() throws TransferException {
        return resolveRemotePath(getServerReply());
    }

    /** A folder's listing as text. */
    public String resolveRemotePath(String path) throws TransferException {
        // Each entry is written with its toString, one per line, using the platform line
        // separator.
        StringBuilder text = new StringBuilder();
        for (Enumeration entries = listRemoteFiles(path); entries.hasMoreElements();) {
            text.append(entries.nextElement()).append(System.lineSeparator());
        }
        return text.toString();
    }

    /** The names in the current folder. */
    public Enumeration listHiddenEntries() throws TransferException {
        return listDirectory(getServerReply());
    }

    /** The names in a folder. */
    public Enumeration listDirectory(String directory) throws TransferException {
        Vector names = new Vector();
        // Collections.list drains the whole enumeration into a list before the names are taken.
        for (Object entry : Collections.list(listRemoteFiles(directory))) {
            names.add(((FileEntry) entry).getName());
        }
        return names.elements();
    }

    private Stream<S3ObjectSummary> files(String directory) throws TransferException {
        // Keys ending in the separator are folder markers, so dropping them leaves only files;
        // every object the prefix listing returns is counted.
        return objects(locate(directory)).stream().filter(summary -> !summary.getKey().endsWith(PATH_SEPARATOR));
    }

    /** The keys of all files below a folder. */
    public Vector listNames(String directory) throws TransferException {
        return files(directory).map(S3ObjectSummary::getKey).collect(Collectors.toCollection(Vector::new));
    }

    /** The size of all files below a folder. */
    public long getRemoteSize(String directory) throws TransferException {
        return files(directory).mapToLong(S3ObjectSummary::getSize).sum();
    }

    /** The number of files below a folder. */
    public int getRemoteStatus(String directory) throws TransferException {
        // count() gives a long, cast here to int, so a count above Integer.MAX_VALUE would wrap.
        return (int) files(directory).count();
    }

    /** Makes a folder (a bucket at the root). */
    public void removeDirectory(String directory) throws TransferException {
        String[] at = locate(directory);
        // An empty key, from a bare bucket path, makes a bucket; anything deeper makes a folder
        // marker.
        createFolder(at[0], at[1]);
    }

    /** Makes a folder with its parents, which S3 has by their keys alone. */
    public void deleteRemoteFile(String directory) throws TransferException {
        // Parents need no markers of their own: the keys below them are enough for listRemoteFiles
        // to show them as folders.
        removeDirectory(directory);
    }

    /** Removes a folder (a bucket at the root). */
    public void renameRemoteFile(String directory) throws TransferException {
        // Not recursive, so only the bucket or the marker itself is deleted.
        setRemoteFlag(directory, false);
    }

    /** Removes a folder, with all below it if recursive. */
    public void setRemoteFlag(String directory, boolean recursive) throws TransferException {
        String[] at = locate(directory);
        try {
            if (recursive) {
                // Deletes every object under the prefix first, the marker included, since S3
                // refuses to delete a bucket that still holds objects.
                for (S3ObjectSummary summary : objects(at)) {
                    client().deleteObject(at[0], summary.getKey());
                }
            }
            if (at[1].length() == 0) {
                // Without recursive, a bucket that still holds objects makes S3 refuse, and the
                // exception comes back as a TransferException.
                client().getClient().deleteBucket(at[0]);
            } else {
                // Deletes only the marker; objects left under the prefix still list as a folder.
                client().deleteObject(at[0], folderKey(at[1]));
            }
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    /** Deletes a file. */
    public void createRemoteDirectory(String path) throws TransferException {
        String[] at = locate(path);
        try {
            // The key is used as given, without a trailing separator, so this removes a file
            // object, not a folder marker.
            client().deleteObject(at[0], at[1]);
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    /** Renames a file (copy and delete) within its bucket. */
    public void renameRemote(String oldName, String newName) throws TransferException {
        String[] from = locate(oldName);
        try {
            // Both names resolve against the current folder, but only newName's key is used, so
            // the object stays in oldName's bucket.
            client().moveObject(from[0], from[1], locate(newName)[1]);
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    private ObjectMetadata metadata(String path) throws TransferException {
        String[] at = locate(path);
        try {
            return client().getObjectMetadata(at[0], at[1]);
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    /** The size of a file. */
    public long getRemoteTime(String path) throws TransferException {
        // getContentLength is the object's size in bytes.
        return metadata(path).getContentLength();
    }

    public Date getRemoteDate(String path) throws TransferException {
        return metadata(path).getLastModified();
    }

    public void setRemoteDate(String path, Date date) throws TransferException {
        // S3 sets an object's date itself on each write, so this always fails, with an
        // UnsupportedOperationException as the cause.
        throw new TransferException(new UnsupportedOperationException());
    }

    public void setRemoteModified(String path, Date modified) throws TransferException {
        setRemoteDate(path, modified);
    }

    /** Compares the local file's MD5 with the object's ETag. */
    public boolean verifyFile(File localFile, String remoteFile) throws TransferException {
        try {
            // The receiver is evaluated first, so a missing object fails before the local file is
            // hashed.
            return metadata(remoteFile).getETag().equals(Digests.hashFile(localFile, DigestAlgorithm.md5()));
        } catch (TransferException e) {
            // Rethrown as is so failures from metadata() are not wrapped a second time by the
            // catch below.
            throw e;
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    private static void runThread(Thread thread) throws TransferException {
        // start then join makes the call block until the worker ends, while abort() or reset() on
        // another thread can interrupt the worker.
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // An interrupt of the waiting caller is passed on to the worker and reported as a
            // TransferException.
            thread.interrupt();
            throw new TransferException(e.getMessage(), e);
        }
    }

    /* ---- downloads ---- */

    /** Copies an object from the given offset on, firing progress. */
    private void download(String path, long offset, OutputStream out, String localPath) throws TransferException {
        String[] at = locate(path);
        GetObjectRequest request = new GetObjectRequest(at[0], at[1]);
        // A range from offset on makes S3 send only the remaining bytes.
        if (offset > 0) {
            request.setRange(offset);
        }
        // Cleared first so a clearQueue() from an earlier transfer doesn't stop this one; a
        // clearQueue() during the loop does.
        cancelled = false;
        // try-with-resources closes the content stream and the S3Object even when a write fails or
        // the loop stops early.
        try (S3Object object = client().getClient().getObject(request); InputStream in = object.getObjectContent()) {
            // For a ranged request the content length is what remains, so the offset is added
            // back; e.g. offset 1000 with 4000 bytes left gives total 5000, with done starting at
            // 1000.
            long total = offset + object.getObjectMetadata().getContentLength();
            long done = offset;
            byte[] buffer = new byte[8192];
            // Stops at end of stream, where read returns -1, or once cancelled is set; bytes
            // already written stay in out.
            for (int n = in.read(buffer); n > 0 && !cancelled; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                done += n;
                // One progress event per buffer read, with done and total counted from the start
                // of the object.
                fire(new FileTransferProgressEvent(this, path, localPath, new File(at[1]).getName(), 1, done, System.currentTimeMillis(), total));
            }
            // The final event fires even when stopped and carries cancelled, so listeners can tell
            // a stopped download from a finished one.
            fire(new FileTransferDownloadEvent(this, new File(at[1]).getName(), path, localPath, done, System.currentTimeMillis(), cancelled));
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    public void retrieveToStream(OutputStream sink, String remoteName) throws TransferException {
        // The sink is written but not closed here; the caller keeps ownership of it.
        download(remoteName, 0, sink, null);
    }

    public File getRemoteFile(String remoteName) throws TransferException {
        // The local file takes the last component of the remote path as its name.
        return resolveRemoteFile(new File(remoteName).getName(), remoteName);
    }

    /** Downloads a file to a name in the local directory. */
    public File resolveRemoteFile(String name, String remotePath) throws TransferException {
        // Offset 0 truncates any existing local file before writing.
        setRemoteLengthOf(name, remotePath, 0);
        return new File(localDirectory, name);
    }

    /** Resumes a download into the local directory at the given offset. */
    public void setRemoteLength(String remoteFilename, long offset) throws TransferException {
        setRemoteLengthOf(new File(remoteFilename).getName(), remoteFilename, offset);
    }

    public void setRemoteLengthOf(String name, String remotePath, long offset) throws TransferException {
        File file = new File(localDirectory, name);
        // Append mode only when resuming, so bytes from offset go after what the file already
        // holds; offset is expected to equal the file's current length.
        try (OutputStream out = new FileOutputStream(file, offset > 0)) {
            download(remotePath, offset, out, file.getAbsolutePath());
        } catch (IOException e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    public void queueTransfers(Enumeration files) throws TransferException {
        throw new TransferException(new UnsupportedOperationException());
    }

    public void changeRemoteFile(String pattern) throws TransferException {
        throw new TransferException(new UnsupportedOperationException());
    }

    /** Downloads a folder into the local directory. */
    public void removeRemoteFile(String directory) throws TransferException {
        String[] at = locate(directory);
        // The worker gets the summaries of everything under the folder, markers included, before
        // it starts.
        S3DownloadThread thread = new S3DownloadThread(this, false, this);
        thread.getSummaries().addAll(objects(at));
        // Stored before running, so reset() from another thread can interrupt it.
        downloadThread = thread;
        runThread(thread);
        // The worker keeps its own error, which is read here after join and rethrown on the
        // caller's thread.
        if (thread.getError() != null) {
            throw new TransferException(thread.getError().getMessage(), thread.getError());
        }
    }

    /**
     * The retry count and flag are ignored; the folder is downloaded once.
     */
    public void setRemoteOption(String directory, int retries, boolean flag) throws TransferException {
        removeRemoteFile(directory);
    }

    public void setRemoteOptionWithRetry(String directory, int retries, boolean flag, int threads) throws TransferException {
        // Retries, flag and thread count are ignored as well.
        removeRemoteFile(directory);
    }

    public InputStream openInputStream(String remoteName, long startPoint) throws TransferException {
        String[] at = locate(remoteName);
        GetObjectRequest request = new GetObjectRequest(at[0], at[1]);
        if (startPoint > 0) {
            request.setRange(startPoint);
        }
        try {
            // The caller owns the returned stream and has to close it to release the connection.
            return client().getClient().getObject(request).getObjectContent();
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    public OutputStream openOutputStream(String remoteName, long startPoint, boolean append) throws TransferException {
        throw new TransferException(new UnsupportedOperationException());
    }

    /* ---- uploads ---- */

    /** Uploads a local file to a path; progress comes back through onProgress. */
    private void upload(File file, String remotePath) throws TransferException {
        String[] at = locate(remotePath);
        try {
            // Registered only for this upload and removed in finally, so this session relays the
            // client's transfer events only while the upload runs.
            client().addTransferListener(this);
            client().upload(at[0], at[1], file, settings.serverSideEncryption);
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        } finally {
            // Runs on failure too, so a failed upload leaves no listener behind on the client.
            client().removeTransferListener(this);
        }
    }

    public void uploadBytes(byte[] source, String remoteName) throws TransferException {
        uploadBytesAppend(source, remoteName, false);
    }

    public void uploadBytesAppend(byte[] source, String remoteName, boolean isAppend) throws TransferException {
        // An S3 object can't be appended to, so append requests fail before any request is made.
        if (isAppend) {
            throw new TransferException(new UnsupportedOperationException());
        }
        String[] at = locate(remoteName);
        try {
            // Uploaded from memory; this path registers no listener and doesn't pass the
            // server-side encryption flag.
            client().upload(at[0], at[1], new ByteArrayInputStream(source));
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    public void deleteLocalFile(File localFile) throws TransferException {
        // Uploads the file under its own name into the current remote folder.
        upload(localFile, localFile.getName());
    }

    public void setLocalFlag(File localFile, boolean isAppend) throws TransferException {
        uploadFileOption(localFile, localFile.getName(), isAppend);
    }

    public void uploadFileAs(File localFile, String alias) throws TransferException {
        upload(localFile, alias);
    }

    public void uploadFileOption(File localFile, String remoteName, boolean isAppend) throws TransferException {
        if (isAppend) {
            throw new TransferException(new UnsupportedOperationException());
        }
        upload(localFile, remoteName);
    }

    /**
     * The local name is resolved against the local directory and reused as the remote name in the
     * current folder.
     */
    public void setRemoteName(String localName) throws TransferException {
        upload(new File(localDirectory, localName), localName);
    }

    public void setRemoteBoolean(String localName, boolean isAppend) throws TransferException {
        uploadFileOption(new File(localDirectory, localName), localName, isAppend);
    }

    public void appendRemote(String localName, String remoteName) throws TransferException {
        // Same local lookup, but stored under remoteName.
        upload(new File(localDirectory, localName), remoteName);
    }

    public void copyRemote(String localName, String remoteName, boolean isAppend) throws TransferException {
        uploadFileOption(new File(localDirectory, localName), remoteName, isAppend);
    }

    /** Uploads under the name plus a suffix, then renames to the name. */
    public void downloadTo(String suffix, File localFile) throws TransferException {
        // The object appears under the final name only after the upload completes, through the
        // rename's copy and delete; e.g. suffix .part sends report.csv as report.csv.part first,
        // and a failed upload never reaches the rename.
        upload(localFile, localFile.getName() + suffix);
        renameRemote(localFile.getName() + suffix, localFile.getName());
    }

    public String getRemoteLink(String remoteFilename) throws TransferException {
        throw new TransferException(new UnsupportedOperationException());
    }

    public String getLocalChecksum(File fileName) throws TransferException {
        throw new TransferException(new UnsupportedOperationException());
    }

    public String storeFromStream(InputStream source, String remoteName) throws TransferException {
        throw new TransferException(new UnsupportedOperationException());
    }

    /** Uploads a file; an object can't be appended to, so the whole file is sent again. */
    public void setLocalLength(File localFile, long offset) throws TransferException {
        // The offset is ignored.
        upload(localFile, localFile.getName());
    }

    public void setLocalLengthOf(File localFile, String remoteName, long offset) throws TransferException {
        upload(localFile, remoteName);
    }

    public void setRemoteLengthValue(String localName, long offset) throws TransferException {
        upload(new File(localDirectory, localName), localName);
    }

    /** Uploads a local folder with all below it into the current folder. */
    public void uploadLocalFile(File localFolder) throws TransferException {
        // The worker gets an empty remote prefix and the local folder, and its file list is filled
        // before it starts.
        S3UploadThread thread = new S3UploadThread(this, false, this, "", localFolder);
        // Files.walk holds directory handles, so the stream is closed by try-with-resources; the
        // walk yields the folder itself, its sub-folders and its files, parents before children.
        try (Stream<Path> paths = Files.walk(localFolder.toPath())) {
            paths.map(Path::toFile).forEach(thread.getFiles()::add);
        } catch (IOException e) {
            throw new TransferException(e.getMessage(), e);
        }
        // Stored before running, so abort() from another thread can interrupt it.
        uploadThread = thread;
        runThread(thread);
        if (thread.getError() != null) {
            throw new TransferException(thread.getError().getMessage(), thread.getError());
        }
    }

    public void uploadFileTo(File localFolder, String remoteFilename) throws TransferException {
        // The remote name is ignored; the whole folder goes into the current remote folder.
        uploadLocalFile(localFolder);
    }

    public void uploadFileWithMode(File localFolder, int transferMode, boolean isBoolFlag, String remoteName) throws TransferException {
        // The mode, flag and remote name are ignored.
        uploadLocalFile(localFolder);
    }

    public void uploadFileWithRetry(File localFolder, int transferMode, boolean isBoolFlag, String remoteName, int nbRetries) throws TransferException {
        uploadLocalFile(localFolder);
    }

    public void removeTransfers(Enumeration transfers) throws TransferException {
        throw new TransferException(new UnsupportedOperationException());
    }

    public void setRemoteOwner(String pattern) throws TransferException {
        throw new TransferException(new UnsupportedOperationException());
    }

    public void removeRemoteDirectory(String pattern) throws TransferException {
        throw new TransferException(new UnsupportedOperationException());
    }

    /* ---- control ---- */

    /** Stops the current download. */
    public void clearQueue() {
        // The download loop checks this before each read, so the download stops once the current
        // write is done.
        cancelled = true;
    }

    /** Whether the last transfer was stopped. */
    public boolean isBusy() {
        // Stays true after a stopped download until flush() or the next download clears it.
        return cancelled;
    }

    public void flush() {
        cancelled = false;
    }

    /** Stops the folder upload. */
    public void abort() {
        // Null until the first folder upload; afterwards it holds the last one, whether finished
        // or not.
        if (uploadThread != null) {
            uploadThread.interrupt();
        }
    }

    /** Stops the folder download. */
    public void reset() {
        if (downloadThread != null) {
            downloadThread.interrupt();
        }
    }

    public void deleteRemoteDirectory(String dirname) {
        // The argument is ignored.
        abort();
    }

    public void removeRemoteLink(String linkname) {
        reset();
    }

    /* ---- S3 transfer events, relayed to the session's listeners ---- */

    public void onProgress(TransferProgressEvent event) {
        // Relays the client's upload progress with its object key, file path, name and byte
        // counts.
        fire(new FileTransferProgressEvent(this, event.getObjectKey(), event.getFilePath(), event.getFileName(), 0,
                event.getBytesTransferred(), System.currentTimeMillis(), event.getTotalBytes()));
    }

    public void onCompleted(TransferCompletedEvent event) {
        // No file path counts as 0 bytes, and File.length() also gives 0 for a file that no longer
        // exists.
        long size = event.getFilePath() == null ? 0 : new File(event.getFilePath()).length();
        fire(new FileTransferUploadEvent(this, event.getFileName(), event.getUrl(), event.getFilePath(), size, System.currentTimeMillis()));
    }

    /** Nothing in inet.s3 fires errors as events: they come as exceptions. */
    public void onError(TransferErrorEvent event) {
    }
}
