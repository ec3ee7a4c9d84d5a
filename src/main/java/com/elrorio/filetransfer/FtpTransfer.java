/*
 * Carries out the session operations over FTP with one commons-net FTPClient, made afresh by every
 * connect from settings kept in fields; until then most setters only store values, while the
 * transfer-type setters also act on an open connection. Remote work funnels into a few private
 * workers: files and entries for listings, two download and two upload methods that stream one
 * file with an optional REST offset, and downloadFolder and uploadFolder for trees. Commands,
 * replies and results go as engine events to engineListener, and the volatile cancelled flag, set
 * from another thread, stops the copy loops until flush clears it.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftps.FtpChangeDirEvent;
import com.elrorio.inet.ftps.FtpCommandEvent;
import com.elrorio.inet.ftps.FtpConnectedEvent;
import com.elrorio.inet.ftps.FtpConnectingEvent;
import com.elrorio.inet.ftps.FtpCreateDirEvent;
import com.elrorio.inet.ftps.FtpDeleteDirEvent;
import com.elrorio.inet.ftps.FtpDeleteFileEvent;
import com.elrorio.inet.ftps.FtpDisconnectedEvent;
import com.elrorio.inet.ftps.FtpDownloadEvent;
import com.elrorio.inet.ftps.FtpListener;
import com.elrorio.inet.ftps.FtpListingEvent;
import com.elrorio.inet.ftps.FtpProgressEvent;
import com.elrorio.inet.ftps.FtpRenameFileEvent;
import com.elrorio.inet.ftps.FtpResponseEvent;
import com.elrorio.inet.ftps.FtpUploadEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.PathMatcher;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPHTTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.parser.MLSxEntryParser;

/**
 * A <tt>FileTransferSession</tt> over FTP (commons-net). The engine events go
 * to an <tt>FtpsEventAdapter</tt>, which hands them on to the listeners as
 * file transfer events. Each method name has the meaning the other sessions
 * give it (see <tt>SftpTransfer</tt>).
 */
public class FtpTransfer implements FileTransferSession {
    /**
     * Replaced by each connect and kept after reconnect; null until the first connect, so remote
     * calls before it throw NullPointerException.
     */
    protected FTPClient client;
    private String host;
    private String username;
    private String password;
    private int port;
    /**
     * Milliseconds for the connect, socket and data timeouts; it must fit an int, because connect
     * casts it.
     */
    private long timeout;
    private boolean passive;
    private boolean loggingEnabled;
    private boolean keepAlive;
    private boolean ignorePasvAddress;
    private boolean useEpsv;
    private boolean compression;
    private boolean extendedMode;
    private String encoding;
    private String natAddress;
    /**
     * Folder to enter right after connect; copy fills it with the original's current folder.
     */
    private String directory;
    /**
     * Cached result of the last PWD; it resolves relative paths and is the folder given in events
     * and listing entries.
     */
    private String remoteDirectory;
    private TimeZone timeZone;
    private String proxyHost;
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;
    private String proxyType;
    /**
     * TYPE_BINARY, TYPE_ASCII or TYPE_AUTO; with TYPE_AUTO, applyType picks the type per file.
     */
    private int type = TYPE_BINARY;
    /**
     * Engine buffer size and copy buffer length; 0 or less keeps the engine's default and an
     * 8192-byte copy buffer.
     */
    private int bufferSize;
    private PrintStream logStream;
    private File localDirectory;
    /**
     * Set by clearQueue from any thread and read between chunks; it stays set until flush.
     */
    private volatile boolean cancelled;
    /**
     * A raw synchronized Vector; fireEvent iterates over a copy of it.
     */
    private final Vector listeners = new Vector();
    private final FtpListener engineListener = new FtpsEventAdapter(this);

    public FtpTransfer(String host, String username, String password, int port) {
        this.host = host;
        this.username = username;
        this.password = password;
        this.port = port;
    }

    /** Makes the engine of one connection; FTPS makes a secure one. */
    protected FTPClient createClient() {
        // HTTP proxy unless the type says SOCKS, in any case: proxyType null or "HTTP" gives an
        // FTPHTTPClient tunnelling through the proxy, while "socks" gives a plain FTPClient that
        // connect points at a SOCKS proxy.
        return proxyHost != null && !Proxy.Type.SOCKS.name().equalsIgnoreCase(proxyType)
                ? new FTPHTTPClient(proxyHost, proxyPort, proxyUsername, proxyPassword) : new FTPClient();
    }

    /** Runs after the login, before anything else; FTPS protects the data channel here. */
    protected void loggedIn() throws IOException {
    }

    /**
     * Dispatches through a snapshot of the listeners, so a listener may add or remove listeners
     * while an event is being delivered; each event picks its listener method in accept.
     */
    void fireEvent(FileTransferEvent event) {
        for (Object listener : new Vector(listeners)) {
            event.accept((FileTransferListener) listener);
        }
    }

    public void connect() throws TransferException {
        // Fires before the engine exists, so even a failed connect reports it.
        engineListener.connecting(new FtpConnectingEvent(this));
        client = createClient();
        try {
            // The control encoding must be set before connect so that the greeting and all
            // commands use it; null or empty keeps the engine default.
            if (encoding != null && encoding.length() > 0) {
                client.setControlEncoding(encoding);
            }
            client.setConnectTimeout((int) timeout);
            client.setDefaultTimeout((int) timeout);
            client.setDataTimeout((int) timeout);
            // Lets the listing parser read the server's times in that zone.
            if (timeZone != null) {
                FTPClientConfig config = new FTPClientConfig();
                config.setServerTimeZoneId(timeZone.getID());
                client.configure(config);
            }
            // The HTTP tunnel client already carries the proxy; only the SOCKS case needs a socket
            // proxy.
            if (proxyHost != null && !(client instanceof FTPHTTPClient)) {
                client.setProxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxyHost, proxyPort)));
            }
            // Needs both the flag and a stream; the true argument keeps the login password out of
            // the log.
            if (loggingEnabled && logStream != null) {
                client.addProtocolCommandListener(new PrintCommandListener(logStream, true));
            }
            // Turns every command and reply line into engine events, which reach the listeners as
            // command and response events.
            client.addProtocolCommandListener(new ProtocolCommandListener() {
                public void protocolCommandSent(ProtocolCommandEvent event) {
                    engineListener.commandSent(new FtpCommandEvent(FtpTransfer.this, event.getMessage()));
                }

                public void protocolReplyReceived(ProtocolCommandEvent event) {
                    engineListener.responseReceived(new FtpResponseEvent(FtpTransfer.this, event.getMessage()));
                }
            });
            client.connect(host, port);
            // A greeting outside 2xx aborts the connect here, with the reply text.
            check(FTPReply.isPositiveCompletion(client.getReplyCode()));
            // A refused login is reported as TransferIOException with the server's reply, unlike
            // the TransferFailedException of check.
            if (!client.login(username, password)) {
                throw new TransferIOException(client.getReplyString());
            }
            client.setKeepAlive(keepAlive);
            // The hook runs before the data-connection settings, so a subclass can send its own
            // commands first.
            loggedIn();
            // Passive mode is local state of this new engine; without the flag it stays in the
            // engine's default active mode.
            if (passive) {
                client.enterLocalPassiveMode();
            }
            client.setUseEPSVwithIPv4(useEpsv);
            // With ignorePasvAddress true the engine connects to the control host, not to the
            // address in the PASV reply.
            client.setIpAddressFromPasvResponse(!ignorePasvAddress);
            if (natAddress != null && natAddress.length() > 0) {
                client.setReportActiveExternalIPAddress(natAddress);
            }
            if (bufferSize > 0) {
                client.setBufferSize(bufferSize);
            }
            // A server that refuses the type, or the DEFLATE mode below, fails the whole connect.
            check(client.setFileType(type == TYPE_ASCII ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE));
            if (compression) {
                check(client.setFileTransferMode(FTP.DEFLATE_TRANSFER_MODE));
            }
            // Caches the start folder; getServerReply and relative paths rely on it.
            remoteDirectory = client.printWorkingDirectory();
        } catch (IOException e) {
            // Any failure closes the half-open connection before rethrowing, so isOpen is false
            // afterwards.
            closeQuietly();
            throw TransferException.wrap(e);
        } catch (TransferException e) {
            closeQuietly();
            throw e;
        }
        // Fires only after a full setup; if changing into directory then fails, the exception
        // propagates with the connection left open.
        engineListener.connected(new FtpConnectedEvent(this, host));
        if (directory != null && directory.length() > 0) {
            changeRemoteDirectory(directory);
        }
    }

    private void closeQuietly() {
        try {
            client.disconnect();
        } catch (IOException ignored) {
        }
    }

    /** Disconnects (the name is the interface's). */
    public void reconnect() throws TransferException {
        // Logout errors are ignored and the socket is closed either way; the disconnected event
        // fires on every call.
        try {
            if (client != null && client.isConnected()) {
                client.logout();
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly();
        }
        engineListener.disconnected(new FtpDisconnectedEvent(this, host));
    }

    public boolean isOpen() {
        // False before the first connect and after reconnect.
        return client != null && client.isConnected();
    }

    private void check(boolean ok) throws TransferException {
        // Turns a false engine result into TransferFailedException carrying the last reply text.
        if (!ok) {
            throw new TransferFailedException(client.getReplyString());
        }
    }

    private String remotePath(String name) {
        // Absolute names, and any name before the first PWD, pass through unchanged; otherwise a
        // single separator joins them: "/pub" + "a" gives "/pub/a", and "/" + "a" gives "/a".
        return name.startsWith(PATH_SEPARATOR) || remoteDirectory == null ? name
                : remoteDirectory.endsWith(PATH_SEPARATOR) ? remoteDirectory + name : remoteDirectory + PATH_SEPARATOR + name;
    }

    private static final String PATH_SEPARATOR = FileTransferConstants.PATH_SEPARATOR;

    private File localFile(String name) {
        // Relative to localDirectory; with localDirectory null the name resolves against the
        // working directory.
        return new File(localDirectory, name);
    }

    private void applyType(String name) throws IOException {
        // Only TYPE_AUTO switches per file; other types were set at connect or by setType. A name
        // whose probed type starts with text/ goes ASCII, and an unknown type goes binary.
        if (type == TYPE_AUTO) {
            String contentType = Files.probeContentType(new File(name).toPath());
            client.setFileType(contentType != null && contentType.startsWith("text/") ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
        }
    }

    private long copy(InputStream in, OutputStream out, String remote, String local, String name, int mode, long done, long total) throws IOException {
        // Counts on from done, so a resumed transfer reports whole-file progress: offset 400 and
        // two 300-byte reads give events at 700 and 1000, and 1000 is returned.
        long start = System.currentTimeMillis();
        byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 8192];
        // Stops at end of stream or, between chunks, once cancelled; a chunk already read is still
        // written.
        for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            done += n;
            // One progress event per chunk; callers pass mode 1 for downloads and 0 for uploads,
            // and time counts from the start of this copy.
            engineListener.progress(new FtpProgressEvent(this, remote, local, name, mode, done, System.currentTimeMillis() - start, total));
        }
        return done;
    }

    // Download `name` into `out` from `offset`; `local` names the local file for the events.
    private void download(String name, OutputStream out, String local, long offset) throws TransferException {
        long start = System.currentTimeMillis();
        try {
            applyType(name);
            // The expected total is fetched with SIZE only when resuming; a fresh download reports
            // -1 as its total.
            long total = offset > 0 ? getRemoteTime(name) : -1L;
            // Sends REST with the RETR so the server starts at offset; 0 starts at the beginning.
            client.setRestartOffset(offset);
            InputStream in = client.retrieveFileStream(name);
            // A null stream means the server refused the transfer.
            check(in != null);
            long done;
            try {
                done = copy(in, out, remoteDirectory, local, name, 1, offset, total);
            } finally {
                // The data stream must be closed before completePendingCommand reads the final
                // reply, so this runs in finally even when copying fails.
                in.close();
            }
            // A cancelled transfer is accepted even if the server reports it as aborted.
            check(client.completePendingCommand() || cancelled);
            // The reported size includes the offset: it is the file's length so far, not the bytes
            // of this call.
            engineListener.download(new FtpDownloadEvent(this, name, remoteDirectory, local, done, System.currentTimeMillis() - start));
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    private File download(String name, File file, long offset) throws TransferException {
        // Appends when resuming and truncates otherwise, so for a resume to line up the local file
        // must already hold exactly offset bytes.
        try (OutputStream out = new FileOutputStream(file, offset > 0)) {
            download(name, out, file.getAbsolutePath(), offset);
            return file;
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    // Upload `in` as `name` from `offset` (restart) or appending to it.
    private void upload(InputStream in, String name, String local, long length, long offset, boolean append) throws TransferException {
        long start = System.currentTimeMillis();
        try {
            applyType(name);
            // Skips what the server already has; skipNBytes throws EOFException if the input is
            // shorter than offset, and it becomes a TransferException.
            in.skipNBytes(offset);
            // APPE always adds at the remote end, so REST is only sent for a store.
            client.setRestartOffset(append ? 0L : offset);
            OutputStream out = append ? client.appendFileStream(name) : client.storeFileStream(name);
            check(out != null);
            long done;
            try {
                done = copy(in, out, remoteDirectory, local, name, 0, offset, length);
            } finally {
                // Closed before completePendingCommand, as in download.
                out.close();
            }
            check(client.completePendingCommand() || cancelled);
            engineListener.upload(new FtpUploadEvent(this, name, remoteDirectory, local, done, System.currentTimeMillis() - start));
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    private void upload(File file, String name, long offset, boolean append) throws TransferException {
        // The progress total is the file's length at the time it is opened.
        try (InputStream in = new FileInputStream(file)) {
            upload(in, name, file.getAbsolutePath(), file.length(), offset, append);
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    private FTPFile[] files(String path) throws TransferException {
        try {
            // MLSD in extended mode, LIST otherwise; a null path lists the current folder, and
            // every listing fires a listing event.
            FTPFile[] files = extendedMode ? client.mlistDir(path) : client.listFiles(path);
            engineListener.listing(new FtpListingEvent(this));
            return files;
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    private static boolean isDots(String name) {
        // DOT and ".." entries are left out of every parsed listing.
        return name.equals(DOT) || name.equals("..");
    }

    private Vector entries(FTPFile[] files) {
        Vector entries = new Vector();
        for (FTPFile file : files) {
            // The engine gives null for lines it cannot parse; they are skipped along with the dot
            // entries.
            if (file == null || isDots(file.getName())) {
                continue;
            }
            // The path given is the cached current folder, whatever path was listed; hidden means
            // the name starts with DOT, and readable and writable come from the user permissions.
            FileEntry entry = new FileEntry(file.getName(), remoteDirectory, file.isDirectory(), file.getName().startsWith(DOT),
                    file.getSize(), file.getTimestamp() != null ? file.getTimestamp().getTime() : null,
                    file.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION),
                    file.hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION), file.isSymbolicLink());
            entry.setPermissions(permissions(file));
            entries.addElement(entry);
        }
        return entries;
    }

    private static String permissions(FTPFile file) {
        // Nine characters, owner then group then world, each r, w, x or '-'; the loops rely on the
        // engine's access and permission constants running 0 to 2, so the permission index picks
        // its letter in "rwx". Owner read/write and read for the others gives rw-r--r--.
        StringBuilder text = new StringBuilder();
        for (int access = FTPFile.USER_ACCESS; access <= FTPFile.WORLD_ACCESS; access++) {
            for (int permission = FTPFile.READ_PERMISSION; permission <= FTPFile.EXECUTE_PERMISSION; permission++) {
                text.append(file.hasPermission(access, permission) ? "rwx".charAt(permission) : '-');
            }
        }
        return text.toString();
    }

    /** The LIST output of the current folder as FileEntry objects. */
    public Vector getRawListing() throws TransferException {
        try {
            // Always a LIST of the current folder, whatever extendedMode says, and without a
            // listing event.
            return entries(client.listFiles());
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    /** The parser of the machine listings (MLSD) in extended mode, else null: LIST is used. */
    public Object getListingParser() {
        return extendedMode ? MLSxEntryParser.getInstance() : null;
    }

    public void setExtendedMode(boolean extendedMode) {
        this.extendedMode = extendedMode;
    }

    public void setInitialDirectory(String directory) throws TransferException {
        // Unlike setDirectory, this changes folder at once and needs a connection.
        changeRemoteDirectory(directory);
    }

    public void setPassive(boolean passive) {
        // Stored for the next connect; an open connection keeps its mode.
        setPassiveMode(passive);
    }

    public void setEncoding(String encoding) {
        // Takes effect on the next connect, as do keepAlive, natAddress, the PASV and EPSV
        // switches and compression.
        this.encoding = encoding;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setNatAddress(String natAddress) {
        // The address given in active-mode PORT commands; null or empty keeps the engine's own.
        this.natAddress = natAddress;
    }

    public void setIgnorePasvAddress(boolean ignorePasvAddress) {
        this.ignorePasvAddress = ignorePasvAddress;
    }

    public void setUseEpsv(boolean useEpsv) {
        // Lets the engine use EPSV on IPv4 connections too.
        this.useEpsv = useEpsv;
    }

    public void setCompression(boolean compression) {
        // Asks for DEFLATE transfer mode at connect.
        this.compression = compression;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        // Used by the next connect and by copies made afterwards.
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The buffer size of the transfers. */
    public int getMode() {
        return bufferSize;
    }

    public void setMode(int mode) {
        // The engine gets it on the next connect; the copy buffer of later transfers uses it at
        // once.
        bufferSize = mode;
    }

    public boolean isPassiveMode() {
        return passive;
    }

    public void setPassiveMode(boolean passive) {
        this.passive = passive;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setBinaryMode(boolean binaryMode) {
        // Applies at once to an open connection, through setType.
        setType(binaryMode ? TYPE_BINARY : TYPE_ASCII);
    }

    public void setResumeEnabled(boolean resumeEnabled) {
        // resuming goes by the offsets that the resume calls pass
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void setProxy(String host, int port) {
        // A non-null host turns the proxy on for the next connect; the port serves both kinds of
        // proxy.
        proxyHost = host;
        proxyPort = port;
    }

    /** Sets the proxy credentials. */
    public void login(String username, String password) {
        // Only the HTTP tunnel client receives these; the SOCKS path connects without them.
        proxyUsername = username;
        proxyPassword = password;
    }

    /** Sets the proxy type. */
    public void changeDirectory(String type) {
        // "SOCKS" in any case selects a SOCKS proxy; any other value, null included, selects an
        // HTTP tunnel.
        proxyType = type;
    }

    /** Clears the proxy settings. */
    public void disconnect() {
        // Only the host is cleared, which is enough to skip both kinds of proxy; an open
        // connection is not touched.
        proxyHost = null;
    }

    /** The logging flag. */
    public boolean isConnected() {
        // Not the connection state; isOpen tells that.
        return loggingEnabled;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public PrintStream getLogStream() {
        return logStream;
    }

    public void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
    }

    public void addListener(FileTransferListener listener) {
        // A listener added twice is called twice; removeListener drops one registration.
        listeners.addElement(listener);
    }

    public void removeListener(FileTransferListener listener) {
        listeners.removeElement(listener);
    }

    public File getLocalDirectory() {
        return localDirectory;
    }

    public void setLocalDirectory(File localDirectory) {
        this.localDirectory = localDirectory;
    }

    public Enumeration listEntries() {
        // localDirectory must be set; a folder that is missing or unreadable gives an empty
        // enumeration.
        File[] files = localDirectory.listFiles();
        return new Vector(Arrays.asList(files != null ? files : new File[0])).elements();
    }

    /** Makes a local folder. */
    public File resolveLocalFile(String name) {
        File file = localFile(name);
        // Makes any missing folders and returns the File whether they were made or already
        // existed.
        file.mkdirs();
        return file;
    }

    public Object getConfig() {
        // The live engine, null before the first connect.
        return client;
    }

    public FileTransferSession copy() {
        // An unconnected twin with the same settings; createCopy lets a subclass return its own
        // type. Listeners and the cancelled flag are not carried over.
        FtpTransfer copy = createCopy();
        copy.timeout = timeout;
        copy.passive = passive;
        copy.loggingEnabled = loggingEnabled;
        copy.keepAlive = keepAlive;
        copy.ignorePasvAddress = ignorePasvAddress;
        copy.useEpsv = useEpsv;
        copy.compression = compression;
        copy.extendedMode = extendedMode;
        copy.encoding = encoding;
        copy.natAddress = natAddress;
        // The copy's start folder is where this session is now, so its connect lands there.
        copy.directory = remoteDirectory;
        copy.timeZone = timeZone;
        copy.proxyHost = proxyHost;
        copy.proxyPort = proxyPort;
        copy.proxyUsername = proxyUsername;
        copy.proxyPassword = proxyPassword;
        copy.proxyType = proxyType;
        copy.type = type;
        copy.bufferSize = bufferSize;
        copy.logStream = logStream;
        copy.localDirectory = localDirectory;
        return copy;
    }

    protected FtpTransfer createCopy() {
        return new FtpTransfer(host, username, password, port);
    }

    /** The transfer type. */
    public int getStatus() {
        return type;
    }

    private void setType(int type) {
        this.type = type;
        // TYPE_AUTO sends nothing now, because applyType picks per file.
        try {
            if (isOpen() && type != TYPE_AUTO) {
                client.setFileType(type == TYPE_ASCII ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
            }
        } catch (IOException ignored) {
            // applied again on the next connect
        }
    }

    /** ASCII type. */
    public void upload2() {
        setType(TYPE_ASCII);
    }

    /** Automatic type (or back to binary). */
    public void setSecure(boolean auto) {
        setType(auto ? TYPE_AUTO : TYPE_BINARY);
    }

    /** Binary type. */
    public void download2() {
        setType(TYPE_BINARY);
    }

    /** The current remote folder (PWD). */
    public String getServerReply() throws TransferException {
        // No command is sent; null before the first connect.
        return remoteDirectory;
    }

    public void changeRemoteDirectory(String newDirectory) throws TransferException {
        try {
            // A refused CWD throws before the cache or an event changes.
            check(client.changeWorkingDirectory(newDirectory));
            changedDirectory();
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    private void changedDirectory() throws IOException {
        // Re-reading PWD, rather than joining names, lets the server resolve ".." and relative
        // paths into its absolute form.
        remoteDirectory = client.printWorkingDirectory();
        engineListener.changeDir(new FtpChangeDirEvent(this, remoteDirectory));
    }

    /** Goes to the parent folder. */
    public void makeDirectory() throws TransferException {
        try {
            // CDUP, then the cache and the event as for any change of folder.
            check(client.changeToParentDirectory());
            changedDirectory();
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    public Enumeration listRemoteEntries() throws TransferException {
        return entries(files(null)).elements();
    }

    public Enumeration listRemoteFiles(String pattern) throws TransferException {
        // The pattern goes to the server as the listing argument; how it matches is up to the
        // server.
        return entries(files(pattern)).elements();
    }

    /** The listing as text. */
    public String getCurrentRemoteDirectory() throws TransferException {
        return resolveRemotePath(null);
    }

    public String resolveRemotePath(String path) throws TransferException {
        StringBuilder text = new StringBuilder();
        // One raw server line per parsed entry, each followed by the platform line separator; dot
        // entries are kept here.
        for (FTPFile file : files(path)) {
            text.append(file.getRawListing()).append(System.lineSeparator());
        }
        return text.toString();
    }

    /** The names in the current folder. */
    public Enumeration listHiddenEntries() throws TransferException {
        return listDirectory(null);
    }

    public Enumeration listDirectory(String path) throws TransferException {
        try {
            // NLST; names come as the server sends them, and a null reply means failure.
            String[] names = client.listNames(path);
            check(names != null);
            return new Vector(Arrays.asList(names)).elements();
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    public Vector listNames(String pattern) throws TransferException {
        // Names from the parsed listing, without dot entries; folders included.
        Vector names = new Vector();
        for (Object entry : entries(files(pattern))) {
            names.addElement(((FileEntry) entry).getName());
        }
        return names;
    }

    public long getRemoteSize(String pattern) throws TransferException {
        // Sum of the listed sizes of every entry, folders included.
        long size = 0;
        for (Object entry : entries(files(pattern))) {
            size += ((FileEntry) entry).getSize();
        }
        return size;
    }

    public int getRemoteStatus(String pattern) throws TransferException {
        // Number of entries, dot entries not counted.
        return entries(files(pattern)).size();
    }

    /** Makes a folder. */
    public void removeDirectory(String path) throws TransferException {
        try {
            // A refused MKD throws before the event.
            check(client.makeDirectory(path));
            engineListener.createDir(new FtpCreateDirEvent(this, path, remoteDirectory));
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    /** Makes a folder and the missing folders above it. */
    public void deleteRemoteFile(String path) throws TransferException {
        try {
            // Sends MKD for each prefix that ends before a separator, ignoring their results so
            // existing parents are fine, then the checked MKD of the whole path: "a/b/c" gives a,
            // a/b, then a/b/c. A leading separator is stepped over so the root is never made:
            // "/x/y" gives /x, then /x/y.
            int end = path.startsWith(PATH_SEPARATOR) ? 1 : 0;
            while ((end = path.indexOf(PATH_SEPARATOR, end + 1)) > 0) {
                client.makeDirectory(path.substring(0, end));
            }
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
        removeDirectory(path);
    }

    /** Deletes a folder. */
    public void renameRemoteFile(String path) throws TransferException {
        setRemoteFlag(path, true);
    }

    /** Deletes a folder (true) or a file (false). */
    public void setRemoteFlag(String path, boolean dir) throws TransferException {
        try {
            // RMD or DELE; a refusal throws before any event fires.
            check(dir ? client.removeDirectory(path) : client.deleteFile(path));
            if (dir) {
                engineListener.deleteDir(new FtpDeleteDirEvent(this, path, remoteDirectory));
            } else {
                engineListener.deleteFile(new FtpDeleteFileEvent(this, path, remoteDirectory));
            }
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    /** Deletes a file. */
    public void createRemoteDirectory(String path) throws TransferException {
        setRemoteFlag(path, false);
    }

    /** Deletes the files and folders matching a pattern. */
    public void removeRemoteDirectory(String pattern) throws TransferException {
        // Deletes in listing order; folders get a plain RMD without their content being walked,
        // and the first failure stops the loop with earlier deletions kept.
        for (Object entry : entries(files(pattern))) {
            setRemoteFlag(((FileEntry) entry).getName(), ((FileEntry) entry).isDirectory());
        }
    }

    public void renameRemote(String oldName, String newName) throws TransferException {
        try {
            // RNFR and RNTO through the engine; relative names resolve on the server against the
            // current folder.
            check(client.rename(oldName, newName));
            engineListener.renameFile(new FtpRenameFileEvent(this, oldName, newName, remoteDirectory));
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    /** The size of a remote file. */
    public long getRemoteTime(String path) throws TransferException {
        try {
            // The SIZE reply is parsed as a number; a reply other than success gives null and a
            // TransferFailedException, and a non-numeric reply a NumberFormatException.
            String size = client.getSize(path);
            check(size != null);
            return Long.parseLong(size.trim());
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    public Date getRemoteDate(String path) throws TransferException {
        try {
            // MDTM parsed by the engine; a refused command gives a null file and a failure.
            FTPFile file = client.mdtmFile(path);
            check(file != null);
            return file.getTimestamp().getTime();
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    public void setRemoteDate(String path, Date date) throws TransferException {
        // MFMT takes the time as yyyyMMddHHmmss in UTC (RFC 3659)
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            check(client.setModificationTime(path, format.format(date)));
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    public void setRemoteModified(String path, Date modified) throws TransferException {
        setRemoteDate(path, modified);
    }

    /** Compares the size of the local file with the size of the remote one. */
    public boolean verifyFile(File localFile, String remoteName) throws TransferException {
        // A missing local file has length 0, so it matches only an empty remote file; a failing
        // SIZE throws rather than returning false.
        return localFile.length() == getRemoteTime(remoteName);
    }

    public void retrieveToStream(OutputStream sink, String remoteName) throws TransferException {
        // The sink is written to but not closed; offset 0 and no local path for the events.
        download(remoteName, sink, null, 0L);
    }

    public File getRemoteFile(String remoteName) throws TransferException {
        // Saved under the same name in localDirectory, replacing any local file of that name.
        return download(remoteName, localFile(remoteName), 0L);
    }

    public File resolveRemoteFile(String localName, String remoteName) throws TransferException {
        return download(remoteName, localFile(localName), 0L);
    }

    /** Resumes a download at the given length of the local file. */
    public void setRemoteLength(String remoteName, long length) throws TransferException {
        // A local file of 400 bytes and length 400 gives REST 400, and the rest is appended to
        // that file.
        download(remoteName, localFile(remoteName), length);
    }

    public void setRemoteLengthOf(String localName, String remoteName, long length) throws TransferException {
        download(remoteName, localFile(localName), length);
    }

    /** Downloads the files named in the enumeration. */
    public void queueTransfers(Enumeration names) throws TransferException {
        // Elements must be Strings; the first failed download stops the loop, and earlier files
        // stay.
        while (names.hasMoreElements()) {
            getRemoteFile((String) names.nextElement());
        }
    }

    /** Downloads the files matching a pattern. */
    public void changeRemoteFile(String pattern) throws TransferException {
        for (Object entry : entries(files(pattern))) {
            // Folders in the match are skipped; each file is fetched by its bare name.
            if (!((FileEntry) entry).isDirectory()) {
                getRemoteFile(((FileEntry) entry).getName());
            }
        }
    }

    /** Downloads a folder with its content into the local folder. */
    public void removeRemoteFile(String path) throws TransferException {
        setRemoteOption(path, 0, false);
    }

    public void setRemoteOption(String path, int retries, boolean flag) throws TransferException {
        // The local folder takes the last part of path: "/pub/docs" goes into localDirectory/docs,
        // and retries 2 allows three tries per file.
        downloadFolder(remotePath(path), localFile(new File(path).getName()), retries);
    }

    public void setRemoteOptionWithRetry(String path, int retries, boolean flag, int threads) throws TransferException {
        // Runs on this one connection, like setRemoteOption.
        setRemoteOption(path, retries, flag);
    }

    private void downloadFolder(String path, File folder, int retries) throws TransferException {
        // Makes the local folder even when the listing then fails or is empty.
        folder.mkdirs();
        for (FTPFile file : files(path)) {
            // Once cancelled, the remaining entries are passed over, so the tree is left partly
            // downloaded.
            if (file == null || isDots(file.getName()) || cancelled) {
                continue;
            }
            String child = path + PATH_SEPARATOR + file.getName();
            // Only files enter this loop: a folder fails the condition at once and is recursed
            // into below. Each file gets retries + 1 tries, and the last error is rethrown.
            for (int attempt = 0; !file.isDirectory(); attempt++) {
                try {
                    download(child, new File(folder, file.getName()), 0L);
                    break;
                } catch (TransferException e) {
                    if (attempt >= retries) {
                        throw e;
                    }
                }
            }
            if (file.isDirectory()) {
                downloadFolder(child, new File(folder, file.getName()), retries);
            }
        }
    }

    /** Uploads a local file under its own name. */
    public void deleteLocalFile(File localFile) throws TransferException {
        uploadFileOption(localFile, localFile.getName(), false);
    }

    public void setLocalFlag(File localFile, boolean append) throws TransferException {
        // append true sends APPE, adding to the end of the remote file.
        uploadFileOption(localFile, localFile.getName(), append);
    }

    public void uploadFileAs(File localFile, String remoteName) throws TransferException {
        uploadFileOption(localFile, remoteName, false);
    }

    public void uploadFileOption(File localFile, String remoteName, boolean append) throws TransferException {
        upload(localFile, remoteName, 0L, append);
    }

    public void setRemoteName(String name) throws TransferException {
        setRemoteBoolean(name, false);
    }

    public void setRemoteBoolean(String name, boolean append) throws TransferException {
        copyRemote(name, name, append);
    }

    public void appendRemote(String localName, String remoteName) throws TransferException {
        copyRemote(localName, remoteName, false);
    }

    public void copyRemote(String localName, String remoteName, boolean append) throws TransferException {
        // The local file is looked up by name in localDirectory.
        uploadFileOption(localFile(localName), remoteName, append);
    }

    /** Uploads under the name plus the given suffix, then renames to the name. */
    public void downloadTo(String suffix, File localFile) throws TransferException {
        // The final name is taken only after the whole upload has returned; a failed upload throws
        // before the rename.
        uploadFileAs(localFile, localFile.getName() + suffix);
        renameRemote(localFile.getName() + suffix, localFile.getName());
    }

    public void uploadBytes(byte[] bytes, String remoteName) throws TransferException {
        uploadBytesAppend(bytes, remoteName, false);
    }

    public void uploadBytesAppend(byte[] bytes, String remoteName, boolean append) throws TransferException {
        // The array length is the progress total; no local path for the events.
        upload(new ByteArrayInputStream(bytes), remoteName, null, bytes.length, 0L, append);
    }

    /** Resumes an upload from the given offset. */
    public void setLocalLength(File localFile, long offset) throws TransferException {
        // A 1000-byte file at offset 400: the first 400 bytes are skipped, REST 400 is sent and
        // bytes 400 to 999 are stored.
        setLocalLengthOf(localFile, localFile.getName(), offset);
    }

    public void setRemoteLengthValue(String name, long offset) throws TransferException {
        setLocalLengthOf(localFile(name), name, offset);
    }

    public void setLocalLengthOf(File localFile, String remoteName, long offset) throws TransferException {
        upload(localFile, remoteName, offset, false);
    }

    /** Uploads the files named in the enumeration. */
    public void removeTransfers(Enumeration names) throws TransferException {
        while (names.hasMoreElements()) {
            // Each name is uploaded from localDirectory under the same name; the first failure
            // stops the loop.
            setRemoteName((String) names.nextElement());
        }
    }

    /** Uploads the local files matching a wildcard pattern. */
    public void setRemoteOwner(String pattern) throws TransferException {
        // Glob syntax of the default file system, matched against the bare file name: "*.txt"
        // takes a.txt but no folders. localDirectory must be a readable folder.
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
        for (File file : localDirectory.listFiles()) {
            if (file.isFile() && matcher.matches(file.toPath().getFileName())) {
                deleteLocalFile(file);
            }
        }
    }

    /** Uploads a local folder with its content. */
    public void uploadLocalFile(File folder) throws TransferException {
        uploadFileTo(folder, folder.getName());
    }

    public void uploadFileTo(File folder, String remotePath) throws TransferException {
        uploadFileWithMode(folder, 0, false, remotePath);
    }

    public void uploadFileWithMode(File folder, int retries, boolean flag, String remotePath) throws TransferException {
        // The remote folder is made under the current remote folder, with the local folder's own
        // name.
        uploadFolder(folder, remotePath(folder.getName()), retries);
    }

    public void uploadFileWithRetry(File folder, int retries, boolean flag, String remotePath, int threads) throws TransferException {
        // Runs on this one connection with the given retries.
        uploadFileWithMode(folder, retries, flag, remotePath);
    }

    private void uploadFolder(File folder, String path, int retries) throws TransferException {
        try {
            // The MKD result is not checked, so an existing remote folder is reused.
            client.makeDirectory(path);
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
        for (File file : folder.listFiles()) {
            String child = path + PATH_SEPARATOR + file.getName();
            // Only files enter the retry loop, with retries + 1 tries each.
            for (int attempt = 0; file.isFile() && !cancelled; attempt++) {
                try {
                    upload(file, child, 0L, false);
                    break;
                } catch (TransferException e) {
                    if (attempt >= retries) {
                        throw e;
                    }
                }
            }
            if (file.isDirectory()) {
                uploadFolder(file, child, retries);
            }
        }
    }

    /** Uploads under a unique name: not offered over FTP. */
    public String getRemoteLink(String name) throws TransferException {
        // Every unique-name call ends here and throws.
        throw new TransferException(new UnsupportedOperationException());
    }

    public String getLocalChecksum(File localFile) throws TransferException {
        return getRemoteLink(localFile.getName());
    }

    public String storeFromStream(InputStream source, String remoteName) throws TransferException {
        return getRemoteLink(remoteName);
    }

    public InputStream openInputStream(String remoteName, long offset) throws TransferException {
        try {
            // The caller must close the stream before any other command on this session, since
            // close finishes the pending RETR; no progress events and no type change here.
            client.setRestartOffset(offset);
            InputStream in = client.retrieveFileStream(remoteName);
            check(in != null);
            return new FilterInputStream(in) {
                public void close() throws IOException {
                    super.close();
                    client.completePendingCommand();
                }
            };
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    public OutputStream openOutputStream(String remoteName, long offset, boolean append) throws TransferException {
        try {
            client.setRestartOffset(append ? 0L : offset);
            OutputStream out = append ? client.appendFileStream(remoteName) : client.storeFileStream(remoteName);
            check(out != null);
            return new FilterOutputStream(out) {
                // Overridden so that a block goes to the data stream in one call instead of byte
                // by byte.
                public void write(byte[] bytes, int offset, int length) throws IOException {
                    out.write(bytes, offset, length);
                }

                public void close() throws IOException {
                    super.close();
                    // Finishes the pending STOR or APPE so the session can take commands again.
                    client.completePendingCommand();
                }
            };
        } catch (IOException e) {
            throw TransferException.wrap(e);
        }
    }

    /** Stops the current transfer. */
    public void clearQueue() {
        // The copy loops and the folder walks check it; it stays set, so later transfers on this
        // session stop at once until flush.
        cancelled = true;
    }

    /** Clears the flag of a stopped transfer. */
    public void flush() {
        // Call this before reusing a session after a stop.
        cancelled = false;
    }

    /** Whether the transfer was stopped. */
    public boolean isBusy() {
        return cancelled;
    }

    /** Skips a queued upload: the transfers here run one after the other, so this stops the current one. */
    public void deleteRemoteDirectory(String name) {
        clearQueue();
    }

    /** Skips a queued download (see deleteRemoteDirectory). */
    public void removeRemoteLink(String name) {
        clearQueue();
    }

    /** Stops the uploads. */
    public void abort() {
        // Like reset, this only sets the stop flag; a running transfer ends after its current
        // chunk.
        clearQueue();
    }

    /** Stops the downloads. */
    public void reset() {
        clearQueue();
    }
}
