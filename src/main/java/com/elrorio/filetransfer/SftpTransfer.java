/*
 * Adapts an Sftp client to the FileTransferSession interface. Each constructor obtains
 * SshParameters, creates the Sftp from them (optionally with a configuration) and registers a
 * TransferEventBridge built around this instance as its SftpListener. FileTransferListener objects
 * added here are kept in a Vector that package classes reach through getListeners. Most operations
 * forward to a single Sftp call and rewrap any exception as a TransferException with the original
 * message and cause. The directory field is only a stored start path: connect applies it after
 * connecting, and copy seeds a new session's start path with the current remote directory.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.permissions.FilePermissions;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpAuthenticationException;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public class SftpTransfer implements FileTransferSession {

    /**
     * Bridge that receives Sftp events for this session; every constructor creates it and
     * registers it with the Sftp, and it is protected so subclasses can reach it.
     */
    protected SftpListener listener;
    private Sftp sftp;
    /**
     * The constructor that takes a private key sets the key on this object after it has been
     * handed to the Sftp.
     */
    private SshParameters sshParameters;
    /**
     * Registered FileTransferListener objects; Vector synchronizes each add and remove, allows the
     * same listener twice, and removeElement drops only the first match.
     */
    private final transient Vector listeners;//NOSONAR
    /**
     * Start directory for connect; the empty default, like null, makes connect skip the directory
     * change.
     */
    private String directory = "";

    /**
     * The host/user/password, port and private-key constructors all route here, so the listener
     * wiring happens once per instance.
     */
    public SftpTransfer(SshParameters sshParameters) {
        listener = new TransferEventBridge(this);
        listeners = new Vector();
        this.sshParameters = sshParameters;
        sftp = new Sftp(this.sshParameters);
        sftp.addSftpListener(listener);
    }

    public SftpTransfer(String hostname, String username, String password) {
        this(new SshParameters(hostname, username, password));
    }

    public SftpTransfer(String hostname, String username, String password, int port) {
        this(new SshParameters(hostname, port, username, password));
    }

    /**
     * Unboxes the port before delegating, so a null Integer throws NullPointerException before any
     * Sftp exists.
     */
    public SftpTransfer(String hostname, String username, String password, Integer port) {
        this(hostname, username, password, port.intValue());
    }

    /**
     * The key is set after the Sftp was built, on the same SshParameters instance that was passed
     * to it.
     */
    public SftpTransfer(String hostname, String username, String password, File privatekey) {
        this(new SshParameters(hostname, username, password));
        sshParameters.setPrivateKey(privatekey);
    }

    /**
     * Repeats the listener wiring of the main constructor because that one has no way to pass a
     * configuration to the Sftp.
     */
    public SftpTransfer(String hostname, String username, String password, int port, SftpConfiguration sftpConfiguration) {
        listener = new TransferEventBridge(this);
        listeners = new Vector();
        sshParameters = new SshParameters(hostname, port, username, password);
        sftp = new Sftp(sshParameters, sftpConfiguration);
        sftp.addSftpListener(listener);
    }

    public SftpTransfer(SshParameters sshParameters, SftpConfiguration sftpConfiguration) {
        listener = new TransferEventBridge(this);
        listeners = new Vector();
        this.sshParameters = sshParameters;
        sftp = new Sftp(this.sshParameters, sftpConfiguration);
        sftp.addSftpListener(listener);
    }

    /**
     * Switches the Sftp to ASCII mode; download2 below switches it to binary. Neither takes a
     * path.
     */
    public void upload2()
            throws TransferException {
        sftp.setAscii();
    }

    public void setSecure(boolean auto) {
        sftp.setAuto(auto);
    }

    public void download2()
            throws TransferException {
        sftp.setBinary();
    }

    /**
     * setMode and getMode are aliases for the upload block size.
     */
    public void setMode(int blockSize) {
        setUploadBlockSize(blockSize);
    }

    public int getMode() {
        return getUploadBlockSize();
    }

    public boolean isOpen() {
        return sftp.isConnected();
    }

    public void setLoggingEnabled(boolean debug) {
        sftp.setDebug(debug);
    }

    /**
     * Returns the Sftp debug flag set by setLoggingEnabled; connection state comes from isOpen.
     */
    public boolean isConnected() {
        return sftp.getDebug();
    }

    public void setLogStream(PrintStream stream) {
        sftp.setDebugStream(stream);
    }

    public PrintStream getLogStream() {
        return sftp.getDebugStream();
    }

    public void changeRemoteDirectory(String directory)
            throws TransferException {
        try {
            sftp.setDir(directory);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Returns the Sftp's current directory; unlike most methods here, exceptions are not
     * rewrapped.
     */
    public String getServerReply()
            throws TransferException {
        return sftp.getDir();
    }

    /**
     * Reads the whole listing into a new Vector, converting each SftpFile to a FileEntry, so an
     * error on any entry, including an element that is not an SftpFile, ends the call with a
     * TransferException and no partial result. An empty listing yields an empty enumeration.
     */
    public Enumeration listRemoteEntries()
            throws TransferException {
        try {
            Enumeration listing = sftp.getDirListing();
            Vector entries = new Vector();
            // The do/while with a break at the top behaves as a plain while-hasMoreElements loop.
            do {
                if (!listing.hasMoreElements()) {
                    break;
                }
                FileEntry entry = toRemoteFileInfo((SftpFile) listing.nextElement());
                entries.addElement(entry);
            } while (true);
            return entries.elements();
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Same conversion as listRemoteEntries, applied to the listing of the given directory.
     */
    public Enumeration listRemoteFiles(String directory)
            throws TransferException {
        try {
            Enumeration listing = sftp.getDirListing(directory);
            Vector entries = new Vector();
            do {
                if (!listing.hasMoreElements()) {
                    break;
                }
                FileEntry entry = toRemoteFileInfo((SftpFile) listing.nextElement());
                entries.addElement(entry);
            } while (true);
            return entries.elements();
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Copies name, directory flag, size and date; readable and writable come from the user
     * permission bits only and keep FileEntry's defaults when the file reports no permissions.
     */
    private FileEntry toRemoteFileInfo(SftpFile file)
            throws Exception {
        FileEntry entry = new FileEntry();
        entry.setName(file.getFilename());
        entry.setDirectory(file.isDirectory());
        entry.setSize(file.getFilesize());
        entry.setModified(file.getDate());
        FilePermissions permissions = file.getPermissions();
        if (permissions == null) {
            return entry;
        }
        entry.setReadable(permissions.getUserPermissions().canRead());
        entry.setWritable(permissions.getUserPermissions().canWrite());
        return entry;
    }

    /**
     * Returns the Sftp directory listing rendered as one string.
     */
    public String getCurrentRemoteDirectory()
            throws TransferException {
        try {
            return sftp.getDirListingAsString();
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public String resolveRemotePath(String directory)
            throws TransferException {
        try {
            return sftp.getDirListingAsString(directory);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Moves the Sftp one directory up through setDirUp.
     */
    public void makeDirectory()
            throws TransferException {
        try {
            sftp.setDirUp();
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setDownloadBlockSize(int blockSize) {
        sftp.setDownloadBlockSize(blockSize);
    }

    public int getDownloadBlockSize() {
        return sftp.getDownloadBlockSize();
    }

    public void setRemoteDate(String path, Date date)
            throws TransferException {
        try {
            sftp.setFileTimestamp(path, date);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Identical to setRemoteDate.
     */
    public void setRemoteModified(String path, Date date)
            throws TransferException {
        setRemoteDate(path, date);
    }

    /**
     * Fails every time with unsupportedMessage; the file and path are ignored.
     */
    public boolean verifyFile(File file, String remotePath)
            throws TransferException {
        throw new TransferException(unsupportedMessage);
    }

    public Date getRemoteDate(String path)
            throws TransferException {
        try {
            return sftp.getFileTimestamp(path);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Returns the size reported by sftp.getFilesize for the path.
     */
    public long getRemoteTime(String path)
            throws TransferException {
        try {
            return sftp.getFilesize(path);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setHost(String host) {
        sftp.getSshParameters().setSshHostname(host);
    }

    public String getHost() {
        return sftp.getSshParameters().getSshHostname();
    }

    /**
     * The offset is passed through so the returned stream starts at that position of the remote
     * file.
     */
    public InputStream openInputStream(String path, long offset)
            throws TransferException {
        try {
            return sftp.getInputStream(path, offset);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Returns the live Sftp field itself, so any change a caller makes to it acts on this session.
     */
    public Object getConfig() {
        return sftp;
    }

    public void setLineTerminator(String terminator) {
        sftp.setLineTerminator(terminator);
    }

    public void setLocalDirectory(File localDirectory) {
        sftp.setLocalDir(localDirectory);
    }

    public File getLocalDirectory() {
        return sftp.getLocalDir();
    }

    /**
     * This and the next three methods cancel Sftp worker threads: a single download thread by
     * path, a single upload thread by path, all upload threads, and all download threads.
     */
    public void removeRemoteLink(String path) {
        sftp.abortDownloadThread(path);
    }

    public void deleteRemoteDirectory(String path) {
        sftp.abortUploadThread(path);
    }

    public void abort() {
        sftp.abortUploadThreads();
    }

    public void reset() {
        sftp.abortDownloadThreads();
    }

    public Vector listNames(String directory)
            throws TransferException {
        try {
            return sftp.getRemoteFileList(directory);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Recursive total size of the remote directory; the next method returns its recursive file
     * count.
     */
    public long getRemoteSize(String directory) {
        return sftp.getRecursiveDirectorySize(directory);
    }

    public int getRemoteStatus(String directory) {
        return sftp.getRecursiveDirectoryFileCount(directory);
    }

    /**
     * Lists the local directory held by the Sftp, not a remote one.
     */
    public Enumeration listEntries() {
        return sftp.getLocalDirListing();
    }

    public int getStatus() {
        return sftp.getMode();
    }

    /**
     * Name-only listing of the current remote directory; listDirectory does the same for a given
     * directory.
     */
    public Enumeration listHiddenEntries()
            throws TransferException {
        try {
            return sftp.getNameListing();
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public Enumeration listDirectory(String directory)
            throws TransferException {
        try {
            return sftp.getNameListing(directory);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public OutputStream openOutputStream(String path, long offset, boolean append)
            throws TransferException {
        try {
            return sftp.getOutputStream(path, offset, append);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Builds a new session from a new SshParameters made from this session's parameters and the
     * same configuration object, then stores the current remote directory so the copy changes into
     * it on connect. Its listener Vector starts empty, so listeners registered here are not
     * carried over.
     */
    public FileTransferSession copy() {
        SftpTransfer copy = new SftpTransfer(new SshParameters(sftp.getSshParameters()), sftp.getConfiguration());
        copy.setDirectory(sftp.getDir());
        return copy;
    }

    /**
     * Has no effect; isPassiveMode below returns false regardless.
     */
    public void setPassiveMode(boolean passive) {
    }

    public boolean isPassiveMode() {
        return false;
    }

    public void setPassword(String password) {
        sftp.getSshParameters().setSshPassword(password);
    }

    public String getPassword() {
        return sftp.getSshParameters().getSshPassword();
    }

    public void setPort(int port) {
        sftp.getSshParameters().setSshPort(port);
    }

    public int getPort() {
        return sftp.getSshParameters().getSshPort();
    }

    public File getPrivateKey() {
        return sftp.getSshParameters().getPrivateKey();
    }

    /**
     * Sets proxy authentication credentials on the Sftp; the SSH username and password are
     * unaffected.
     */
    public void login(String username, String password) //NOSONAR
    {
        sftp.setProxyAuthentication(username, password);
    }

    public void setProxy(String host, int port) {
        sftp.setProxyHost(host, port);
    }

    /**
     * Sets the proxy type on the Sftp from the given string.
     */
    public void changeDirectory(String type) {
        sftp.setProxyType(type);
    }

    /**
     * Calls a static Sftp method rather than acting on this session's instance.
     */
    public void disconnect() {
        Sftp.clearProxySettings();
    }

    public void setTimeout(long timeout) {
        sftp.setTimeout(timeout);
    }

    public long getTimeout() {
        return sftp.getTimeout();
    }

    public void setUploadBlockSize(int blockSize) {
        sftp.setUploadBlockSize(blockSize);
    }

    public int getUploadBlockSize() {
        return sftp.getUploadBlockSize();
    }

    public void setUsername(String username) {
        sftp.getSshParameters().setSshUsername(username);
    }

    public String getUsername() {
        return sftp.getSshParameters().getSshUsername();
    }

    public boolean isValidPath(String path)
            throws TransferException {
        try {
            return sftp.isValidPath(path);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Only stores the path; it takes effect at the next connect.
     */
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public void addListener(FileTransferListener transferListener) {
        listeners.addElement(transferListener);
    }

    /**
     * The directory change runs only after sftp.connect succeeds and only for a non-empty path.
     * Authentication failures become TransferIOException and every other failure
     * TransferException; a failed directory change leaves the connection open, as nothing here
     * disconnects.
     */
    public void connect()
            throws TransferException {
        try {
            sftp.connect();
            if (directory != null && directory.length() > 0) {
                sftp.setDir(directory);
            }
        } catch (SftpAuthenticationException iae) {
            throw new TransferIOException(iae);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * This and the next two setters have no effect.
     */
    public void setBinaryMode(boolean binary) {
    }

    public void setResumeEnabled(boolean resume) {
    }

    public void setTimeZone(TimeZone timezone) {
    }

    /**
     * Deletes the named remote directory through deleteDir.
     */
    public void renameRemoteFile(String directory)
            throws TransferException {
        try {
            sftp.deleteDir(directory);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Deletes the remote directory, passing the recursive flag through.
     */
    public void setRemoteFlag(String directory, boolean recursive)
            throws TransferException {
        try {
            sftp.deleteDir(directory, recursive);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Deletes the remote file at the path.
     */
    public void createRemoteDirectory(String path)
            throws TransferException {
        try {
            sftp.deleteFile(path);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Calls only sftp.disconnect, and its exceptions are not rewrapped.
     */
    public void reconnect()
            throws TransferException {
        sftp.disconnect();
    }

    /**
     * Downloads the remote path into the given stream; the stream is left open as far as this
     * method goes.
     */
    public void retrieveToStream(OutputStream out, String path)
            throws TransferException {
        try {
            sftp.download(out, path);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public File getRemoteFile(String path)
            throws TransferException {
        try {
            // Downloads the path and returns the local File the Sftp produced.
            return sftp.download(path);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public File resolveRemoteFile(String localPath, String remotePath)
            throws TransferException {
        try {
            return sftp.download(localPath, remotePath);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Downloads the named remote directory.
     */
    public void removeRemoteFile(String directory)
            throws TransferException {
        try {
            sftp.downloadDir(directory);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * checkModified is ignored; only the directory and retry count reach the Sftp.
     */
    public void setRemoteOption(String directory, int retries, boolean checkModified)
            throws TransferException {
        try {
            sftp.downloadDir(directory, retries);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * checkModified is ignored; a fixed 0 sits between the retry count and the thread count in the
     * Sftp call.
     */
    public void setRemoteOptionWithRetry(String directory, int retries, boolean checkModified, int threads)
            throws TransferException {
        try {
            sftp.downloadDir(directory, retries, 0, threads);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Interrupts the Sftp; isBusy below returns the Sftp's interrupted state.
     */
    public void clearQueue() {
        sftp.interrupt();
    }

    public boolean isBusy() {
        return sftp.interrupted();
    }

    /**
     * Creates the remote directory; deleteRemoteFile below creates it along with any missing
     * parents.
     */
    public void removeDirectory(String directory)
            throws TransferException {
        try {
            sftp.makeDir(directory);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void deleteRemoteFile(String directory)
            throws TransferException {
        try {
            sftp.makeDirRecursive(directory);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Creates a local directory through the Sftp and returns it.
     */
    public File resolveLocalFile(String directory) {
        return sftp.makeLocalDir(directory);
    }

    /**
     * Deletes the remote files matching the pattern.
     */
    public void removeRemoteDirectory(String pattern)
            throws TransferException {
        try {
            sftp.mdelete(pattern);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Downloads each path in the enumeration; changeRemoteFile below downloads by pattern.
     */
    public void queueTransfers(Enumeration paths)
            throws TransferException {
        try {
            sftp.mdownload(paths);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void changeRemoteFile(String pattern)
            throws TransferException {
        try {
            sftp.mdownload(pattern);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Uploads each path in the enumeration; setRemoteOwner below uploads by pattern.
     */
    public void removeTransfers(Enumeration paths)
            throws TransferException {
        try {
            sftp.mupload(paths);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setRemoteOwner(String pattern)
            throws TransferException {
        try {
            sftp.mupload(pattern);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void removeListener(FileTransferListener transferListener) {
        listeners.removeElement(transferListener);
    }

    /**
     * Renames the remote file from oldPath to newPath.
     */
    public void renameRemote(String oldPath, String newPath)
            throws TransferException {
        try {
            sftp.renameFile(oldPath, newPath);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Resets the Sftp.
     */
    public void flush() {
        sftp.reset();
    }

    /**
     * Resumes a download of the remote path from the offset; the next method also names the local
     * target.
     */
    public void setRemoteLength(String path, long offset)
            throws TransferException {
        try {
            sftp.resumeDownload(path, offset);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setRemoteLengthOf(String localPath, String remotePath, long offset)
            throws TransferException {
        try {
            sftp.resumeDownload(localPath, remotePath, offset);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Resumes an upload of the local file from the offset; the next method takes a local path
     * instead.
     */
    public void setLocalLength(File file, long offset)
            throws TransferException {
        try {
            sftp.resumeUpload(file, offset);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setRemoteLengthValue(String localPath, long offset)
            throws TransferException {
        try {
            sftp.resumeUpload(localPath, offset);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Uploads the byte array to the remote path; the next method adds an append flag.
     */
    public void uploadBytes(byte[] bytes, String path)
            throws TransferException {
        try {
            sftp.upload(bytes, path);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void uploadBytesAppend(byte[] bytes, String path, boolean append)
            throws TransferException {
        try {
            sftp.upload(bytes, path, append);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Uploads the local file under its own name.
     */
    public void deleteLocalFile(File file)
            throws TransferException {
        try {
            sftp.upload(file);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Uploads the local file, passing the append flag through.
     */
    public void setLocalFlag(File file, boolean append)
            throws TransferException {
        try {
            sftp.upload(file, append);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Passes the string first and the file second to sftp.upload.
     */
    public void downloadTo(String suffix, File file)
            throws TransferException {
        try {
            sftp.upload(suffix, file);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Uploads the file to the given remote path; the next method adds an append flag.
     */
    public void uploadFileAs(File file, String remotePath)
            throws TransferException {
        try {
            sftp.upload(file, remotePath);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void uploadFileOption(File file, String remotePath, boolean append)
            throws TransferException {
        try {
            sftp.upload(file, remotePath, append);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Uploads the local file named by the path; the following methods add an append flag, a remote
     * path, or both.
     */
    public void setRemoteName(String localPath)
            throws TransferException {
        try {
            sftp.upload(localPath);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setRemoteBoolean(String localPath, boolean append)
            throws TransferException {
        try {
            sftp.upload(localPath, append);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void appendRemote(String localPath, String remotePath)
            throws TransferException {
        try {
            sftp.upload(localPath, remotePath);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void copyRemote(String localPath, String remotePath, boolean append)
            throws TransferException {
        try {
            sftp.upload(localPath, remotePath, append);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Uploads the local directory.
     */
    public void uploadLocalFile(File file)
            throws TransferException {
        try {
            sftp.uploadDir(file);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Uses the file's own name as the second argument of uploadDir.
     */
    public void uploadFileTo(File file, String remotePath)
            throws TransferException {
        try {
            sftp.uploadDir(file, file.getName(), remotePath);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * The resume flag is ignored; retries, remote path and thread count are passed through.
     */
    public void uploadFileWithRetry(File file, int retries, boolean resume, String remotePath, int threads)
            throws TransferException {
        try {
            sftp.uploadDir(file, retries, remotePath, threads);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Same as uploadFileWithRetry without a thread count; resume is ignored here too.
     */
    public void uploadFileWithMode(File file, int retries, boolean resume, String remotePath)
            throws TransferException {
        try {
            sftp.uploadDir(file, retries, remotePath);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    /**
     * Returns an empty string without contacting the Sftp; the next two methods do the same, and
     * storeFromStream ignores its stream.
     */
    public String getRemoteLink(String path)
            throws TransferException {
        return "";
    }

    public String getLocalChecksum(File file)
            throws TransferException {
        return "";
    }

    public String storeFromStream(InputStream in, String path)
            throws TransferException {
        return "";
    }

    /**
     * Resumes an upload of the file to the remote path from the offset.
     */
    public void setLocalLengthOf(File file, String remotePath, long offset)
            throws TransferException {
        try {
            sftp.resumeUpload(file, remotePath, offset);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    // Gives package classes access to the registered transfer listeners.
    static Vector getListeners(SftpTransfer sftpTransfer) {
        return sftpTransfer.listeners;
    }

    /**
     * Message used by verifyFile; assigned once in the static initializer below and interned.
     */
    private static final String unsupportedMessage;
    static //NOSONAR
    {
        // Decodes the message text with a repeating XOR key.
        char ac[] = "".toCharArray();
        for (int len = ac.length, i = 0; len > i; ++i) {
            ac[i] = (char) (ac[i] ^ "ehV\005\002".charAt(i % 5));
        }

        unsupportedMessage = (new String(ac)).intern();
    }
}
