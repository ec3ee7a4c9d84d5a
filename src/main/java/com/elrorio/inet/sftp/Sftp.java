/*
 * Runs an FTP-style session over an SSH sftp subsystem. connect opens the channel and settles on a
 * version 4 or version 3 client; after that, every operation goes through client(), which fails
 * once disconnect has cleared it. Remote paths are made absolute by resolve against dir, which
 * connect and setDir set from the server's realpath; local names are taken against localDir.
 * Downloads funnel into get and uploads into put. Both open a remote stream and a local one and
 * hand them to copy, which applies the transfer mode, reports progress and checks the interrupt
 * flag and the per-name abort flags. Proxy settings are static, so all instances share them, and
 * they are copied into the SSH parameters at each connect.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.codec.transport.Connector;
import com.elrorio.inet.file.OpenFlags;
import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v4.SftpClient4;
import com.elrorio.inet.ssh.SshClient;
import com.elrorio.inet.ssh.auth.AuthenticationException;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.io.filter.WildcardNameFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * An SFTP session in the manner of an FTP client: a current remote and local folder, listings, folder and file
 * operations, and transfers in binary, ASCII or automatic mode. Paths that don't start with '/' are taken from the
 * current remote folder, local names from the local folder.
 */
public class Sftp {

    /**
     * The modes stored in mode and read by copy: BINARY copies bytes unchanged, ASCII always
     * converts line ends, and AUTO decides once per transfer from its first block.
     */
    public static final int BINARY = 0;
    public static final int ASCII = 1;
    public static final int AUTO = 2;

    /**
     * These are static, so a setProxyHost call on any instance changes the proxy used by the next
     * connect of every instance; clearProxySettings resets them all.
     */
    private static String proxyHost;
    private static int proxyPort;
    private static String proxyUser;
    private static String proxyPassword;
    private static String proxyType;

    private final SshParameters sshParameters;
    private final SftpConfiguration configuration;
    private final Vector<SftpListener> listeners = new Vector<SftpListener>();
    /**
     * Maps each running transfer, keyed by the last segment of its path, to a one-element flag
     * that copy polls and abort sets. Two transfers of files with the same name share one key.
     */
    private final Map<String, boolean[]> uploads = new Hashtable<String, boolean[]>();
    private final Map<String, boolean[]> downloads = new Hashtable<String, boolean[]>();
    private Connector connector;
    /**
     * Null while disconnected, and client() turns that into an SftpException. The field is typed
     * SftpClient3, though the object may be an SftpClient4.
     */
    private SftpClient3 client;
    /**
     * Null until connect sets it; resolve depends on it for every path that does not start with
     * '/'.
     */
    private String dir;
    /**
     * Starts at the process's working folder, made absolute.
     */
    private File localDir = new File("").getAbsoluteFile();
    private int mode = BINARY;
    /**
     * The line end that text-mode uploads write. Downloads use System.lineSeparator instead.
     */
    private byte[] lineTerminator = {'\n'};
    /**
     * The upload size sets the copy buffer, and so the size of each write request. The download
     * size sets the copy buffer and also caps each read request.
     */
    private int uploadBlockSize = 32768;
    private int downloadBlockSize = 32768;
    /**
     * Only stored here; setTimeout also copies the value into the SSH connection timeout.
     */
    private long timeout;
    private boolean debug;
    private PrintStream debugStream;
    /**
     * While true (the default), opening each remote stream logs its path through log, which still
     * prints only when debug is on and a stream is set.
     */
    private boolean fileAccessLogging = true;
    /**
     * Volatile so that a set made from another thread is seen by copy's check on each block.
     */
    private volatile boolean interrupted;

    public Sftp(SshParameters sshParameters) {
        this(sshParameters, new SftpConfiguration());
    }

    public Sftp(SshParameters sshParameters, SftpConfiguration configuration) {
        this.sshParameters = sshParameters;
        this.configuration = configuration;
    }

    public void addSftpListener(SftpListener listener) {
        listeners.addElement(listener);
    }

    public SshParameters getSshParameters() {
        return sshParameters;
    }

    public SftpConfiguration getConfiguration() {
        return configuration;
    }

    public void disableFileAccessLogging() {
        fileAccessLogging = false;
    }

    // ----- proxy (shared by all sessions) -----

    public static void clearProxySettings() {
        proxyHost = null;
        proxyPort = 0;
        proxyUser = null;
        proxyPassword = null;
        proxyType = null;
    }

    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    public void setProxyAuthentication(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    // ----- session -----

    /**
     * Opens the SSH session and its sftp subsystem. The client asks for version 4 and speaks version 3 when the
     * server answers 3. A refused login ends in {@link SftpAuthenticationException}.
     */
    public synchronized void connect() throws IOException {
        // The shared proxy settings are copied on every connect, so changing them later affects
        // only the next connection.
        sshParameters.setProxyHost(proxyHost);
        sshParameters.setProxyPort(proxyPort);
        sshParameters.setProxyUserId(proxyUser);
        sshParameters.setProxyPassword(proxyPassword);
        sshParameters.setProxyType(proxyType);
        TransportConfiguration transport = configuration.getSshConfiguration().getTransportConfiguration();
        // The transport logs to the debug stream only if both debug and the stream were set before
        // connect.
        if (debug && debugStream != null) {
            transport.setLoggerStream(debugStream);
        }
        try {
            connector = SshClient.openSftp(sshParameters.getConnectionParameters(), sshParameters.getSshUsername(),
                    sshParameters.getSshPassword(), sshParameters.getKeyPair(), transport,
                    configuration.isStartSubsystemReplyNeeded());
        } catch (AuthenticationException e) {
            throw new SftpAuthenticationException(e);
        }
        // The version 4 client is built first. If the server reports a lower version (for example
        // 3, which is below SftpClient4.VERSION), a version 3 client is built over the same
        // connector instead.
        SftpClient3 opened = new SftpClient4(connector, configuration);
        if (opened.getServerVersion() < SftpClient4.VERSION) {
            opened = new SftpClient3(connector, configuration);
        }
        client = opened;
        // realpath(".") sets dir to the server's absolute starting folder, which resolve needs for
        // relative paths.
        dir = client.realpath(".");
        for (SftpListener listener : listeners) {
            listener.connected(sshParameters.getSshHostname());
        }
    }

    public synchronized void disconnect() {
        // Calling again while disconnected returns here, so listeners hear of a disconnect only
        // once per connection.
        if (client == null) {
            return;
        }
        // The field is cleared before the close, so later operations fail in client() even if the
        // close throws.
        client = null;
        try {
            connector.close();
        } catch (IOException e) {
            // A failed close is only logged, and listeners are still told.
            log(e.toString());
        }
        for (SftpListener listener : listeners) {
            listener.disconnected(sshParameters.getSshHostname());
        }
    }

    public boolean isConnected() {
        return client != null;
    }

    /** Stops the transfers that run and those that follow, until {@link #reset}. */
    public void interrupt() {
        // The flag stays set until reset. copy throws at the next block of the current transfer
        // and at the first block of every later one, and retry stops retrying.
        interrupted = true;
    }

    public boolean interrupted() {
        return interrupted;
    }

    public void reset() {
        interrupted = false;
    }

    /**
     * The field is read once into a local, so a disconnect between the check and the use cannot
     * hand back null.
     */
    private SftpClient3 client() throws SftpException {
        SftpClient3 current = client;
        if (current == null) {
            // The exception message is the host name.
            throw new SftpException(sshParameters.getSshHostname());
        }
        return current;
    }

    /**
     * For example, with dir "/home/u", "a.txt" gives "/home/u/a.txt", "" gives "/home/u", and
     * "/tmp" stays "/tmp". With dir "/", "a" gives "/a" with no doubled slash. Segments such as
     * ".." are not collapsed here.
     */
    private String resolve(String path) {
        if (path.startsWith("/")) {
            return path;
        }
        if (path.isEmpty()) {
            return dir;
        }
        return dir.endsWith("/") ? dir + path : dir + '/' + path;
    }

    /**
     * Returns the text after the last '/', or the whole string when there is none: "/a/b.txt"
     * gives "b.txt", "x" gives "x", and "/a/" gives "".
     */
    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private void log(String text) {
        if (debug && debugStream != null) {
            debugStream.println(text);
        }
    }

    private void logAccess(String path) {
        if (fileAccessLogging) {
            log(path);
        }
    }

    // ----- folders -----

    public void setDir(String path) throws IOException {
        // realpath turns the resolved path, ".." included, into the server's canonical form before
        // it is checked.
        String target = client().realpath(resolve(path));
        // A path that exists but is not a folder is refused, with its real path as the message,
        // and dir stays unchanged.
        if (!client().stat(target).isDirectory()) {
            throw new SftpException(target);
        }
        dir = target;
        for (SftpListener listener : listeners) {
            listener.changeDir(dir);
        }
    }

    public String getDir() {
        return dir;
    }

    public void setDirUp() throws IOException {
        // ".." resolves to dir + "/..", which realpath reduces to the parent folder.
        setDir("..");
    }

    public void setLocalDir(File localDir) {
        this.localDir = localDir;
    }

    public File getLocalDir() {
        return localDir;
    }

    public File makeLocalDir(String name) {
        File made = new File(localDir, name);
        // The result of mkdirs is ignored; the File is returned whether the folder was made,
        // already existed or could not be created.
        made.mkdirs();
        return made;
    }

    public Enumeration getLocalDirListing() {
        // listFiles returns null when localDir is not a readable folder; that case yields an empty
        // enumeration.
        File[] files = localDir.listFiles();
        return new Vector<File>(Arrays.asList(files == null ? new File[0] : files)).elements();
    }

    /**
     * Reads a folder through opendir and repeated readdir calls until readdir returns null,
     * dropping the "." and ".." entries. The handle is closed in finally even if a read fails.
     * Every listing method and every recursive walk here builds on this method.
     */
    private List<SftpName> readNames(String path) throws IOException {
        List<SftpName> names = new ArrayList<SftpName>();
        byte[] handle = client().opendir(path);
        try {
            for (SftpName[] some; (some = client().readdir(handle)) != null; ) {
                for (SftpName name : some) {
                    // Names are compared after being decoded with the client's charset.
                    String filename = name.getFileName(client().getCharset());
                    if (!filename.equals(".") && !filename.equals("..")) {
                        names.add(name);
                    }
                }
            }
        } finally {
            client().close(handle);
        }
        return names;
    }

    public Enumeration getDirListing() throws IOException {
        return getDirListing("");
    }

    public Enumeration getDirListing(String path) throws IOException {
        Vector<SftpFile> files = new Vector<SftpFile>();
        for (SftpName name : readNames(resolve(path))) {
            files.addElement(new SftpFile(name.getFileName(client().getCharset()), name.getAttrs()));
        }
        return files.elements();
    }

    public String getDirListingAsString() throws IOException {
        return getDirListingAsString("");
    }

    /** The server's long names (an ls -l line each in version 3), one a line. */
    public String getDirListingAsString(String path) throws IOException {
        StringBuilder text = new StringBuilder();
        for (SftpName name : readNames(resolve(path))) {
            // Long names arrive as raw bytes and are decoded with the client's charset.
            text.append(new String(name.getLongName(), client().getCharset())).append('\n');
        }
        return text.toString();
    }

    public Enumeration getNameListing() throws IOException {
        return getNameListing("");
    }

    public Enumeration getNameListing(String path) throws IOException {
        Vector<String> names = new Vector<String>();
        for (SftpName name : readNames(resolve(path))) {
            names.addElement(name.getFileName(client().getCharset()));
        }
        return names.elements();
    }

    /** The files under a folder and its sub-folders, by their paths relative to it. */
    public Vector getRemoteFileList(String path) throws IOException {
        Vector<String> files = new Vector<String>();
        // The size array is thrown away; only the path list is wanted.
        collectFiles(resolve(path), "", files, new long[1]);
        return files;
    }

    /**
     * Walks the tree depth-first. Each file is added under its path relative to the start (for
     * example "sub/a.txt"), and its size is added to size[0]. The one array is shared through the
     * recursion, so every level adds to the same total. Folders are not listed themselves.
     */
    private void collectFiles(String path, String prefix, Vector<String> files, long[] size) throws IOException {
        for (SftpName name : readNames(path)) {
            String filename = name.getFileName(client().getCharset());
            if (name.getAttrs().isDirectory()) {
                collectFiles(path + '/' + filename, prefix + filename + '/', files, size);
            } else {
                files.addElement(prefix + filename);
                size[0] += name.getAttrs().getSize();
            }
        }
    }

    public long getRecursiveDirectorySize(String path) {
        long[] size = new long[1];
        try {
            collectFiles(resolve(path), "", new Vector<String>(), size);
        } catch (IOException e) {
            // The IOException is wrapped as unchecked because this method declares no checked
            // exceptions.
            throw new UncheckedIOException(e);
        }
        return size[0];
    }

    public int getRecursiveDirectoryFileCount(String path) {
        try {
            // Counts files only; folders are not counted.
            return getRemoteFileList(path).size();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void makeDir(String path) throws IOException {
        String target = resolve(path);
        // The new folder gets the client's default attributes.
        client().mkdir(target, client().createAttributes());
        for (SftpListener listener : listeners) {
            listener.createDir(nameOf(target), target);
        }
    }

    /** Makes the folder and each missing folder above it. */
    public void makeDirRecursive(String path) throws IOException {
        String target = resolve(path);
        // Visits each '/' after the leading one and checks every prefix. For "/a/b/c" it checks
        // "/a", then "/a/b", then the whole "/a/b/c" once indexOf returns -1.
        for (int i = target.indexOf('/', 1); ; i = target.indexOf('/', i + 1)) {
            String part = i < 0 ? target : target.substring(0, i);
            // Only missing prefixes are created, and each one notifies listeners through makeDir.
            if (!client().getFile(part).exists()) {
                makeDir(part);
            }
            if (i < 0) {
                return;
            }
        }
    }

    public void deleteDir(String path) throws IOException {
        deleteDir(path, false);
    }

    /** Removes a folder; with {@code recursive} its files and sub-folders first. */
    public void deleteDir(String path, boolean recursive) throws IOException {
        String target = resolve(path);
        // Children are removed depth-first before rmdir runs on the folder itself, and each
        // removed child notifies listeners on its own.
        if (recursive) {
            for (SftpName name : readNames(target)) {
                // The child path is absolute, so resolve in the nested calls leaves it unchanged.
                String child = target + '/' + name.getFileName(client().getCharset());
                if (name.getAttrs().isDirectory()) {
                    deleteDir(child, true);
                } else {
                    deleteFile(child);
                }
            }
        }
        client().rmdir(target);
        for (SftpListener listener : listeners) {
            listener.deleteDir(nameOf(target), target);
        }
    }

    public void deleteFile(String path) throws IOException {
        String target = resolve(path);
        client().remove(target);
        for (SftpListener listener : listeners) {
            listener.deleteFile(nameOf(target), target);
        }
    }

    /** Deletes the files of the current folder whose names match a wildcard. */
    public void mdelete(String wildcard) throws IOException {
        // Only regular files directly in the current folder are matched. The relative names are
        // resolved against dir again in deleteFile.
        for (String name : matchingRemoteFiles(wildcard)) {
            deleteFile(name);
        }
    }

    private List<String> matchingRemoteFiles(String wildcard) throws IOException {
        WildcardNameFilter filter = new WildcardNameFilter(wildcard);
        List<String> matching = new ArrayList<String>();
        // Always lists the current folder; the wildcard is matched against bare file names and
        // folders are skipped.
        for (SftpName name : readNames(dir)) {
            String filename = name.getFileName(client().getCharset());
            if (!name.getAttrs().isDirectory() && filter.matches(filename)) {
                matching.add(filename);
            }
        }
        return matching;
    }

    public void renameFile(String from, String to) throws IOException {
        client().rename(resolve(from), resolve(to));
        for (SftpListener listener : listeners) {
            // Listeners get from and to exactly as passed, not resolved, together with the current
            // folder.
            listener.renameFile(from, to, dir);
        }
    }

    // ----- file facts -----

    public long getFilesize(String path) throws IOException {
        // resolve runs here too, so get can pass an already absolute path unchanged.
        return client().getFile(resolve(path)).length();
    }

    public Date getFileTimestamp(String path) throws IOException {
        return new Date(client().getFile(resolve(path)).lastModified());
    }

    public void setFileTimestamp(String path, Date date) throws IOException {
        SftpFileAttributes attributes = client().createAttributes();
        // SFTP times are whole seconds, so milliseconds are dropped (1500 ms becomes 1 s). Both
        // time arguments get the same value.
        attributes.setTimes(date.getTime() / 1000L, date.getTime() / 1000L);
        client().setStat(resolve(path), attributes);
    }

    public boolean isValidPath(String path) throws IOException {
        return client().getFile(resolve(path)).exists();
    }

    // ----- streams -----

    /** Reads a remote file from an offset, a block a request. */
    public InputStream getInputStream(String path, long offset) throws IOException {
        // The client and handle are captured when the stream is made, so the stream keeps using
        // that client even after disconnect clears the field.
        final SftpClient3 reader = client();
        final String target = resolve(path);
        final byte[] handle = reader.open(target, OpenMode.READ, OpenFlags.NONE, reader.createAttributes());
        logAccess(target);
        return new InputStream() {
            // position is the remote offset of the next request; block holds the last reply, and
            // next is the index of its first unread byte.
            private long position = offset;
            private byte[] block = new byte[0];
            private int next;

            public int read() throws IOException {
                byte[] one = new byte[1];
                // Reads one byte through the block logic and masks it to the range 0 to 255, so -1
                // means only end of file.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            public int read(byte[] buffer, int off, int len) throws IOException {
                // A new request is sent only when the block is used up, asking for at most
                // min(len, downloadBlockSize) bytes. The server may send less: with len 8192 and a
                // 5000-byte reply, position moves on by 5000.
                if (next == block.length) {
                    block = reader.read(handle, position, Math.min(len, downloadBlockSize));
                    next = 0;
                    // A null reply means end of file. The empty block makes a later read ask the
                    // server again.
                    if (block == null) {
                        block = new byte[0];
                        return -1;
                    }
                    position += block.length;
                }
                // Copies out no more than the caller asked for; the rest of the block waits for
                // the next read.
                int count = Math.min(len, block.length - next);
                System.arraycopy(block, next, buffer, off, count);
                next += count;
                return count;
            }

            public void close() throws IOException {
                reader.close(handle);
            }
        };
    }

    /** Writes a remote file from an offset; {@code append} opens it for appending. */
    public OutputStream getOutputStream(String path, long offset, boolean append) throws IOException {
        final SftpClient3 writer = client();
        final String target = resolve(path);
        // The append flag selects APPEND mode. The file is truncated only for a plain write at
        // offset 0, so a resume at offset 100 opens with CREATE and keeps the bytes before it.
        final byte[] handle = writer.open(target, append ? OpenMode.APPEND : OpenMode.WRITE,
                append || offset > 0 ? OpenFlags.CREATE : OpenFlags.CREATE_TRUNCATE, writer.createAttributes());
        logAccess(target);
        return new OutputStream() {
            private long position = offset;

            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            public void write(byte[] buffer, int off, int len) throws IOException {
                // Each call sends one request holding exactly the given bytes at position, then
                // moves position on by len. There is no buffering, so write(int) costs one request
                // per byte.
                writer.write(handle, position, Arrays.copyOfRange(buffer, off, off + len));
                position += len;
            }

            public void close() throws IOException {
                writer.close(handle);
            }
        };
    }

    /**
     * Copies a block at a time, turning line ends into {@code terminator} where the mode says so, telling the
     * listeners of each block and stopping when the transfer is aborted. Returns the bytes read, with {@code done}.
     */
    private long copy(InputStream in, OutputStream out, int blockSize, byte[] terminator, Map<String, boolean[]> running,
                      String remotePath, String localPath, long done, long total) throws IOException {
        // The abort flag is registered under the bare file name, which is the key abort matches
        // against.
        String name = nameOf(remotePath);
        boolean[] aborted = new boolean[1];
        running.put(name, aborted);
        long start = System.currentTimeMillis();
        // ASCII always converts and BINARY never does; AUTO is decided on the first block below.
        boolean text = mode == ASCII;
        // afterCr lives across blocks, so a CR LF pair split between two blocks still counts as
        // one line end.
        boolean[] afterCr = new boolean[1];
        byte[] buffer = new byte[blockSize];
        try {
            // The loop ends at the first read that returns nothing. The flags are checked only
            // after a block has been read, so a stop takes effect at the next block, and an empty
            // source never checks them at all.
            for (int n, block = 0; (n = in.read(buffer)) > 0; block++) {
                // InterruptedIOException is an IOException. retry gives up on it when interrupted
                // is set, but an abort alone lets retry run the job again.
                if (interrupted || aborted[0]) {
                    throw new InterruptedIOException(remotePath);
                }
                // AUTO judges the whole transfer from its first block: a zero byte anywhere in it
                // makes the transfer binary, otherwise it is treated as text.
                if (block == 0 && mode == AUTO) {
                    text = true;
                    for (int i = 0; i < n; i++) {
                        text &= buffer[i] != 0;
                    }
                }
                if (text) {
                    out.write(convertLineEnds(buffer, n, terminator, afterCr));
                } else {
                    out.write(buffer, 0, n);
                }
                // done starts at the offset, so a resumed transfer reports the bytes already
                // there: offset 1000 plus a 500-byte block reports 1500. It counts bytes read,
                // before any line-end conversion.
                done += n;
                for (SftpListener listener : listeners) {
                    listener.progress(remotePath, localPath, name, mode, done, System.currentTimeMillis() - start, total);
                }
            }
        } finally {
            // The flag is removed even when the copy fails, so abort can never reach a finished
            // transfer.
            running.remove(name);
        }
        return done;
    }

    // CR LF, CR and LF each become the terminator; afterCr carries a CR at a block's end over to the next block.
    private static byte[] convertLineEnds(byte[] data, int length, byte[] terminator, boolean[] afterCr) {
        // The initial capacity allows some growth (length 800 starts at 900 bytes), and the stream
        // grows further if needed.
        ByteArrayOutputStream converted = new ByteArrayOutputStream(length + length / 8);
        for (int i = 0; i < length; i++) {
            byte b = data[i];
            // An LF right after a CR, even one that ended the previous block, is dropped because
            // the CR already wrote the terminator. With terminator "\n", "a\r\nb\rc\n" becomes
            // "a\nb\nc\n".
            if (b == '\n' && afterCr[0]) {
                afterCr[0] = false;
                continue;
            }
            // This is set on every byte that is not skipped, so only a CR immediately before an LF
            // counts.
            afterCr[0] = b == '\r';
            if (b == '\r' || b == '\n') {
                converted.write(terminator, 0, terminator.length);
            } else {
                converted.write(b);
            }
        }
        return converted.toByteArray();
    }

    private static OutputStream localOutput(File file, long offset) throws IOException {
        // Truncating at the offset drops anything past it, and writing then starts there. A
        // 5000-byte local file resumed at 3000 keeps its first 3000 bytes; offset 0 empties the
        // file.
        FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.WRITE, StandardOpenOption.CREATE);
        channel.truncate(offset);
        channel.position(offset);
        return Channels.newOutputStream(channel);
    }

    private static InputStream localInput(File file, long offset) throws IOException {
        // Reading starts at the offset, and closing the returned stream closes the channel.
        return Channels.newInputStream(FileChannel.open(file.toPath()).position(offset));
    }

    // ----- downloads -----

    public void download(OutputStream out, String remote) throws IOException {
        get(remote, out, null, 0);
    }

    public File download(String remote) throws IOException {
        // Saves the file in localDir under the last segment of the remote path.
        return download(nameOf(remote), remote);
    }

    /** Downloads a remote file into the local folder under the given local name. */
    public File download(String localName, String remote) throws IOException {
        // The local name is taken inside localDir even if it contains separators.
        File file = new File(localDir, localName);
        get(remote, null, file, 0);
        return file;
    }

    public void resumeDownload(String remote, long offset) throws IOException {
        // Writes to the file named after the remote path's last segment.
        resumeDownload(nameOf(remote), remote, offset);
    }

    /** Downloads the rest of a remote file, from where the local copy ends. */
    public void resumeDownload(String localName, String remote, long offset) throws IOException {
        get(remote, null, new File(localDir, localName), offset);
    }

    // Downloads to the stream, or else to the file from the offset on.
    private void get(String remote, OutputStream out, File file, long offset) throws IOException {
        // The steps run in order: resolve the path, read the size, open the remote stream at the
        // offset, open the local file (if any) cut at the offset, copy with the local line
        // separator as terminator, then close both streams and notify listeners.
        String target = resolve(remote);
        // The size is the whole remote file, not the part left after the offset, and it is
        // reported as the total.
        long size = getFilesize(target);
        long start = System.currentTimeMillis();
        String localPath = file == null ? "" : file.getAbsolutePath();
        // Starts true and becomes false only after copy returns, so the download event reports
        // cancelled for any failure or interrupt.
        boolean cancelled = true;
        InputStream in = getInputStream(target, offset);
        try {
            if (file != null) {
                // A stream the caller passed in is left open; only a file stream opened here is
                // closed below.
                out = localOutput(file, offset);
            }
            // Text-mode downloads write the platform's line separator, not lineTerminator.
            copy(in, out, downloadBlockSize, System.lineSeparator().getBytes(), downloads, target, localPath, offset, size);
            cancelled = false;
        } finally {
            in.close();
            // out is still null if localOutput threw.
            if (file != null && out != null) {
                out.close();
            }
            for (SftpListener listener : listeners) {
                listener.download(nameOf(target), target, localPath, size, System.currentTimeMillis() - start, cancelled);
            }
        }
    }

    public void mdownload(String wildcard) throws IOException {
        // Takes only matching regular files in the current remote folder, each saved under its own
        // name in localDir.
        for (String name : matchingRemoteFiles(wildcard)) {
            download(name);
        }
    }

    public void mdownload(Enumeration names) throws IOException {
        while (names.hasMoreElements()) {
            // Each element must be a String, or the cast fails.
            download((String) names.nextElement());
        }
    }

    public void downloadDir(String remote) throws IOException {
        downloadDir(remote, 0);
    }

    public void downloadDir(String remote, int retries) throws IOException {
        // Passes a single thread; downloadDir does not read that argument.
        downloadDir(remote, retries, 0, 1);
    }

    /** Downloads a remote folder with its sub-folders into the local folder, trying again up to {@code retries} times. */
    public void downloadDir(final String remote, int retries, int unused, int threads) throws IOException {
        // The third and fourth arguments are not read. Each retry downloads the whole tree again
        // from the start.
        retry(retries, new Job() {
            public void run() throws IOException {
                // The local copy is a folder named after the remote folder's last segment, created
                // inside localDir.
                getTree(resolve(remote), makeLocalDir(nameOf(resolve(remote))));
            }
        });
    }

    /**
     * Mirrors the remote tree depth-first. Files go through get, so each one is converted
     * according to the mode and reported to listeners.
     */
    private void getTree(String remote, File local) throws IOException {
        for (SftpName name : readNames(remote)) {
            String filename = name.getFileName(client().getCharset());
            File file = new File(local, filename);
            if (name.getAttrs().isDirectory()) {
                file.mkdir();
                getTree(remote + '/' + filename, file);
            } else {
                get(remote + '/' + filename, null, file, 0);
            }
        }
    }

    private interface Job {
        void run() throws IOException;
    }

    /**
     * Runs the job up to retries + 1 times: with retries 2 it tries three times and rethrows the
     * third failure. A negative value means one try, and an interrupt makes the next failure final
     * at once.
     */
    private void retry(int retries, Job job) throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                job.run();
                return;
            } catch (IOException e) {
                if (tries >= retries || interrupted) {
                    throw e;
                }
            }
        }
    }

    // ----- uploads -----

    public void upload(byte[] data, String remote) throws IOException {
        upload(data, remote, false);
    }

    public void upload(byte[] data, String remote, boolean append) throws IOException {
        // In-memory data has no local path, and its length is reported as the total.
        put(new ByteArrayInputStream(data), "", remote, 0, append, data.length);
    }

    public void upload(File file) throws IOException {
        upload(file, false);
    }

    public void upload(File file, boolean append) throws IOException {
        // The remote name defaults to the local file's name, resolved against the current remote
        // folder.
        upload(file, file.getName(), append);
    }

    public void upload(File file, String remote) throws IOException {
        upload(file, remote, false);
    }

    public void upload(File file, String remote, boolean append) throws IOException {
        // Reads from 0 and writes at 0, so the remote file is truncated unless append is set.
        put(localInput(file, 0), file.getAbsolutePath(), remote, 0, append, file.length());
    }

    public void upload(String localName) throws IOException {
        upload(localName, false);
    }

    public void upload(String localName, boolean append) throws IOException {
        upload(localName, localName, append);
    }

    public void upload(String localName, String remote) throws IOException {
        upload(localName, remote, false);
    }

    public void upload(String localName, String remote, boolean append) throws IOException {
        // The local name is taken inside localDir.
        upload(new File(localDir, localName), remote, append);
    }

    /** Uploads a file under its name with the suffix added, then renames it to its name. */
    public void upload(String suffix, File file) throws IOException {
        // Uploads under the temporary name first, then renames it onto the real name. With an
        // empty suffix it uploads straight to the name and skips the rename. The rename notifies
        // no listener.
        upload(file, file.getName() + suffix, false);
        if (!suffix.isEmpty()) {
            client().rename(resolve(file.getName() + suffix), resolve(file.getName()));
        }
    }

    public void resumeUpload(File file, long offset) throws IOException {
        resumeUpload(file, file.getName(), offset);
    }

    public void resumeUpload(String localName, long offset) throws IOException {
        resumeUpload(new File(localDir, localName), offset);
    }

    /** Uploads the rest of a local file, from where the remote copy ends. */
    public void resumeUpload(File file, String remote, long offset) throws IOException {
        // The local read and the remote write both start at the offset; for an offset above 0 the
        // remote file is opened without truncation. The total reported stays the full file length.
        put(localInput(file, offset), file.getAbsolutePath(), remote, offset, false, file.length());
    }

    private void put(InputStream in, String localPath, String remote, long offset, boolean append, long size)
            throws IOException {
        String target = resolve(remote);
        long start = System.currentTimeMillis();
        long done;
        try {
            // The remote stream closes before the input, and both close on failure.
            OutputStream out = getOutputStream(target, offset, append);
            try {
                // The byte count returned by copy includes the offset.
                done = copy(in, out, uploadBlockSize, lineTerminator, uploads, target, localPath, offset, size);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        // Listeners hear of an upload only after a successful copy, while downloads report
        // failures as well.
        for (SftpListener listener : listeners) {
            listener.upload(nameOf(target), target, localPath, done, System.currentTimeMillis() - start);
        }
    }

    public void mupload(String wildcard) throws IOException {
        // Takes only regular files directly in localDir whose names match, each uploaded under its
        // own name.
        WildcardNameFilter filter = new WildcardNameFilter(wildcard);
        for (Enumeration files = getLocalDirListing(); files.hasMoreElements(); ) {
            File file = (File) files.nextElement();
            if (file.isFile() && filter.matches(file.getName())) {
                upload(file);
            }
        }
    }

    public void mupload(Enumeration names) throws IOException {
        while (names.hasMoreElements()) {
            // Each element must be a String naming a file in localDir.
            upload((String) names.nextElement());
        }
    }

    public void uploadDir(File local) throws IOException {
        // An empty path puts the copy in the current remote folder, under the local folder's name.
        uploadDir(local, 0, "");
    }

    public void uploadDir(File local, int retries, String path) throws IOException {
        uploadDir(local, retries, path, 1);
    }

    /** Uploads a local folder with its sub-folders into a remote folder, trying again up to {@code retries} times. */
    public void uploadDir(final File local, int retries, final String path, int threads) throws IOException {
        // The threads argument is not read. Each retry uploads the whole tree again, overwriting
        // files already sent.
        retry(retries, new Job() {
            public void run() throws IOException {
                uploadDir(local, local.getName(), path);
            }
        });
    }

    /** Uploads a local folder under the given name into a remote folder ("" for the current one). */
    public void uploadDir(File local, String name, String path) throws IOException {
        // For name "docs", path "" gives dir + "/docs", and path "/srv" gives "/srv/docs".
        String target = resolve(path.isEmpty() ? name : path + '/' + name);
        // An existing remote folder is reused: its other contents are left alone, and files with
        // the same names are truncated and rewritten.
        if (!client().getFile(target).exists()) {
            makeDir(target);
        }
        File[] files = local.listFiles();
        // listFiles returns null for an unreadable folder, and that case uploads nothing.
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                uploadDir(file, file.getName(), target);
            } else {
                // target is absolute, so resolve leaves the joined path unchanged.
                upload(file, target + '/' + file.getName(), false);
            }
        }
    }

    // ----- aborts -----

    public void abortUploadThread(String name) {
        // Matches by the last segment of the given name.
        abort(uploads, name);
    }

    public void abortDownloadThread(String name) {
        abort(downloads, name);
    }

    public void abortUploadThreads() {
        // Passing null flags every running upload.
        abort(uploads, null);
    }

    public void abortDownloadThreads() {
        abort(downloads, null);
    }

    // Marks the running transfer of that name, or every one for null, to stop at its next block.
    private static void abort(Map<String, boolean[]> running, String name) {
        // Locks the map itself, the same lock Hashtable's put and remove take in copy, so no
        // entries change during the walk.
        synchronized (running) {
            for (Map.Entry<String, boolean[]> transfer : running.entrySet()) {
                // Only the last segment of name is compared, so "/in/a.txt" matches a running
                // "a.txt". Every transfer sharing that name is flagged.
                if (name == null || transfer.getKey().equals(nameOf(name))) {
                    transfer.getValue()[0] = true;
                }
            }
        }
    }

    // ----- settings -----

    public void setTimeout(long timeout) {
        // The value is also copied into the SSH parameters that connect reads.
        this.timeout = timeout;
        sshParameters.setConnectionTimeout(timeout);
    }

    public long getTimeout() {
        return timeout;
    }

    public void setDebug(boolean debug) {
        // Logging, here and in the transport, needs both this flag and a debug stream; the
        // transport's stream is set only during connect.
        this.debug = debug;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setAscii() {
        // Takes effect at the first block of the next transfer, since copy reads mode at its start
        // and on each progress report.
        mode = ASCII;
    }

    public void setBinary() {
        mode = BINARY;
    }

    /** Automatic mode takes a file as text when its first block holds no zero byte. */
    public void setAuto(boolean auto) {
        // Passing false switches to BINARY even if ASCII was set before.
        mode = auto ? AUTO : BINARY;
    }

    public int getMode() {
        return mode;
    }

    /** The line end that ASCII uploads write and ASCII downloads turn into the local one. */
    public void setLineTerminator(String terminator) {
        // The string is encoded with the platform's default charset.
        lineTerminator = terminator.getBytes();
    }

    public void setUploadBlockSize(int size) {
        // Sets the copy buffer, and so the size of each write request, for uploads that start
        // later.
        uploadBlockSize = size;
    }

    public int getUploadBlockSize() {
        return uploadBlockSize;
    }

    public void setDownloadBlockSize(int size) {
        // Sets the copy buffer and caps each read request for downloads that start later; a stream
        // already open reads the new value at its next request.
        downloadBlockSize = size;
    }

    public int getDownloadBlockSize() {
        return downloadBlockSize;
    }
}
