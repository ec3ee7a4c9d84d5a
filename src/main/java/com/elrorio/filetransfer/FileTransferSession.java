package com.elrorio.filetransfer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Represents a file transfer session: its connection settings, the listeners
 * that receive its file transfer events, and the operations on remote and
 * local files.
 * <p>
 * Classes interested in the events of a session implement interface
 * <tt>FileTransferListener</tt> and register through <tt>addListener()</tt>.
 *
 * @see FileTransferEvent
 * @see FileTransferListener
 */
public interface FileTransferSession {
    /** ASCII transfer mode. */
    int TYPE_ASCII = 0;

    /** Binary transfer mode. */
    int TYPE_BINARY = 1;

    /** Automatic transfer mode. */
    int TYPE_AUTO = 2;

    /** The current directory. */
    String DOT = ".";

    /**
     * Decodes the text stored in {@link #decodedText}.
     *
     * @return decoded text
     */
    static String decodeText() {
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    String decodedText = decodeText();
    
    /**
     * Return the name of host.
     * 
     * @return name of host
     */
    String getHost();

    /**
     * Set the name of host.
     * 
     * @param host
     *            name of host
     */
    void setHost(String host);

    /**
     * Return the port number.
     * 
     * @return port number
     */
    int getPort();

    void setPort(int port);

    /**
     * Returns the connection timeout.
     * 
     * @return Timeout
     */
    long getTimeout();

    /**
     * Sets the connection timeout.
     * 
     * @param timeOut
     *            Timeout
     */
    void setTimeout(long timeOut);

    /**
     * Returns the username.
     * 
     * @return Username.
     */
    String getUsername();

    /**
     * Sets the username.
     * 
     * @param username
     *            Username.
     */
    void setUsername(String username);

    /**
     * Returns the password.
     * 
     * @return Password.
     */
    String getPassword();

    /**
     * Sets the password.
     * 
     * @param password
     *            Password.
     */
    void setPassword(String password);

    /**
     * Returns the current transfer mode (one of <tt>TYPE_ASCII</tt>,
     * <tt>TYPE_BINARY</tt>, <tt>TYPE_AUTO</tt>).
     *
     * @return Current transfer mode.
     */
    int getMode();

    /**
     * Sets the current transfer mode (one of <tt>TYPE_ASCII</tt>,
     * <tt>TYPE_BINARY</tt>, <tt>TYPE_AUTO</tt>).
     *
     * @param mode
     *            Current transfer mode.
     */
    void setMode(int mode);

    /**
     * Get the current state of passive mode.
     *
     * @return True if in passive mode.
     */
    boolean isPassiveMode();

    /**
     * Set the state of passive mode.
     *
     * @param isPassive
     *            True if in passive mode.
     */
    void setPassiveMode(boolean isPassive);

    /**
     * Return the current remote directory for this session.
     * 
     * @return Current remote directory for this session.
     */
    String getDirectory();

    /**
     * Set the current remote directory for this session.
     * 
     * @param remoteDirectory
     *            Current remote directory for this session.
     */
    void setDirectory(String remoteDirectory);

    /**
     * Set the binary transfer mode.
     *
     * @param isBinaryMode
     *            True for binary mode, false for ASCII mode.
     */
    void setBinaryMode(boolean isBinaryMode);

    /**
     * Enables or disables resuming partially downloaded/uploaded files.
     * 
     * @param resumeEnabled
     *            True to enable resuming partially downloaded/uploaded files,
     *            false to disable.
     */
    void setResumeEnabled(boolean resumeEnabled);

    /**
     * Set the timezone of the remote server.
     *
     * @param timezone
     *            The timezone of the remote server.
     */
    void setTimeZone(TimeZone timezone);

    /**
     * Set the proxy for the session using host and port arguments.
     * 
     * @param host
     *            Host name of the proxy server.
     * @param port
     *            Port number of the proxy server.
     */
    void setProxy(String host, int port);

    /**
     * Log in using the login name and password provided.
     *
     * @param username
     *            Login name
     * @param password
     *            Corresponding password
     */
    void login(String username, String password);

    /**
     * Change the current remote directory to something else.
     *
     * @param remotePath
     *            The path of the new remote directory.
     */
    void changeDirectory(String remotePath);

    /**
     * Close the session.
     */
    void disconnect();

    /**
     * Returns the connected status of the session.
     *
     * @return True if the connection is currently connected.
     */
    boolean isConnected();

    /**
     * Set to true to enable logging, set to false to disable logging.
     *
     * @param loggingEnabled
     *            True to enable logging or false to disable it.
     */
    void setLoggingEnabled(boolean loggingEnabled);

    /**
     * Get the print stream used to store any trace of the connection session.
     *
     * @return The print stream used by this instance
     */
    PrintStream getLogStream();

    /**
     * Set the print stream used to store any trace of the connection session.
     *
     * @param logStream
     *            The print stream to use
     */
    void setLogStream(PrintStream logStream);

    /**
     * Register a listener interested in receiving events generated by this
     * session.
     *
     * @param listener
     *            The listener instance to receive events.
     */
    void addListener(FileTransferListener listener);

    /**
     * Remove a given listener from the list of objects listening for events.
     *
     * @param listener
     *            The listener instance to remove.
     */
    void removeListener(FileTransferListener listener);

    /**
     * Gets the <tt>File</tt> pointing to the current local directory.
     *
     * @return <tt>File</tt> pointing to the current local directory.
     */
    File getLocalDirectory();

    /**
     * Set the handle to the local directory.
     *
     * @param localDirectory
     *            <tt>File</tt> pointing to the new local directory.
     */
    void setLocalDirectory(File localDirectory);

    Enumeration listEntries();

    File resolveLocalFile(String name);

    /**
     * Get the specific configuration data.
     *
     * @return The configuration data
     */
    Object getConfig();

    /**
     * Return a copy of this session object.
     *
     * @return A copy of this session object
     */
    FileTransferSession copy();

    void connect() throws TransferException;

    void reconnect() throws TransferException;

    boolean isOpen();

    /**
     * Get the status of the last transfer.
     * 
     * @return the transfer status
     */
    int getStatus();

    void upload2() throws TransferException;

    void setSecure(boolean isSecure) throws TransferException;

    void download2() throws TransferException;

    /**
     * Get the response string from the server.
     *
     * @return Response string
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server.
     */
    String getServerReply() throws TransferException;

    /**
     * Change the current directory on the server.
     *
     * @param newDirectory
     *            New current directory
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server.
     */
    void changeRemoteDirectory(String newDirectory) throws TransferException;

    void makeDirectory() throws TransferException;

    /**
     * Return an enumeration of the remote files present in the current
     * directory.
     *
     * @return List of remote files
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server.
     */
    Enumeration listRemoteEntries() throws TransferException;

    /**
     * Return an enumeration of the remote files present in the specified
     * remote directory.
     *
     * @param remoteDirectory
     *            Directory to look in
     * @return List of files
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server.
     */
    Enumeration listRemoteFiles(String remoteDirectory) throws TransferException;

    /**
     * Obtain the current remote directory.
     * 
     * @return Path of the current remote directory
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    String getCurrentRemoteDirectory() throws TransferException;

    /**
     * Resolve a path relative to the current remote directory to one which is
     * absolute.
     *
     * @param pathToResolve
     *            The path to make absolute
     * @return An absolute remote path
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    String resolveRemotePath(String pathToResolve) throws TransferException;

    /**
     * Return an enumeration of the remote files present in the current
     * directory, hidden files included.
     *
     * @return List of remote files
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    Enumeration listHiddenEntries() throws TransferException;

    /**
     * Return an enumeration of the entries in the specified remote directory.
     *
     * @param directory
     *            Remote directory which should be listed
     * @return Enumeration of entries in the given directory
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    Enumeration listDirectory(String directory) throws TransferException;

    /**
     * Obtain the size (in bytes) of the specified file on the remote server.
     *
     * @param remoteFilePath
     *            Remote file to obtain size for
     * @return Size of specified file in bytes
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    long getRemoteSize(String remoteFilePath) throws TransferException;

    /**
     * Return a status code for the specified remote file.
     *
     * @param remoteFilePath
     *            Remote file to check
     * @return File status
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    int getRemoteStatus(String remoteFilePath) throws TransferException;

    /**
     * Return the filenames from the specified remote directory in a Vector.
     *
     * @param remoteDirectoryPath
     *            Remote directory to list
     * @return Vector of contents in the given directory
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    Vector listNames(String remoteDirectoryPath) throws TransferException;

    /**
     * Delete the specified remote directory.
     *
     * @param remoteDirectoryPath
     *            Remote directory to delete
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    void removeDirectory(String remoteDirectoryPath) throws TransferException;

    /**
     * Delete the specified remote file.
     *
     * @param remoteFilePath
     *            Remote file to delete
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    void deleteRemoteFile(String remoteFilePath) throws TransferException;

    void renameRemoteFile(String directory) throws TransferException;

    /**
     * Set (or unset) a flag on the specified remote file.
     *
     * @param remoteFilePath
     *            Remote file to set flag for
     * @param isFlagSet
     *            The flag value to set
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    void setRemoteFlag(String remoteFilePath, boolean isFlagSet) throws TransferException;

    /**
     * Obtain the last modification time of a file on the remote server.
     *
     * @param remoteFilePath
     *            The name of the file to find the time for
     * @return The time as a long
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    long getRemoteTime(String remoteFilePath) throws TransferException;

    /**
     * Obtain the last modification date of a file on the remote server.
     *
     * @param remoteFilePath
     *            The name of the file to find the date for
     * @return The date of the last modification
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server.
     */
    Date getRemoteDate(String remoteFilePath) throws TransferException;

    void setRemoteDate(String remoteFilePath, Date date) throws TransferException;

    void setRemoteModified(String remoteFileName, Date modified) throws TransferException;

    /**
     * Verify the integrity of an uploaded file against its remote copy.
     *
     * @param localFile
     *            The file as uploaded to the remote system
     * @param remoteFileToCheck
     *            The remote copy of the file to check against
     * @return True if integrity verified, false otherwise
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    boolean verifyFile(File localFile, String remoteFileToCheck) throws TransferException;

    void renameRemote(String oldName, String newName) throws TransferException;

    void createRemoteDirectory(String fileName) throws TransferException;

    /**
     * Delete the specified remote directory.
     *
     * @param remoteDirectoryPath
     *            Remote directory to delete
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    void removeRemoteDirectory(String remoteDirectoryPath) throws TransferException;

    void retrieveToStream(OutputStream sink, String remoteName) throws TransferException;

    File getRemoteFile(String remoteName) throws TransferException;

    File resolveRemoteFile(String localPath, String remoteName) throws TransferException;

    void setRemoteLength(String remoteFilename, long offset) throws TransferException;

    void setRemoteLengthOf(String localPath, String remoteName, long offset) throws TransferException;

    void queueTransfers(Enumeration files) throws TransferException;

    /**
     * Change to the specified remote file.
     *
     * @param remoteFile
     *            File to select
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    void changeRemoteFile(String remoteFile) throws TransferException;

    void removeRemoteFile(String remoteFilePath) throws TransferException;

    /**
     * Set (or unset) an option on the specified remote file.
     *
     * @param remoteFilePath
     *            The path of the file to handle
     * @param option
     *            The option to set on the remote file
     * @param isSetFlag
     *            If true, set the option; otherwise unset
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    void setRemoteOption(String remoteFilePath, int option, boolean isSetFlag) throws TransferException;

    void setRemoteOptionWithRetry(String remoteFilePath, int option, boolean isSetFlag, int threads)
            throws TransferException;

    void uploadBytes(byte[] source, String remoteName) throws TransferException;

    void uploadBytesAppend(byte[] source, String remoteName, boolean isAppend) throws TransferException;

    void deleteLocalFile(File localFile) throws TransferException;

    /**
     * Set (or unset) a flag on the specified local file.
     *
     * @param localFile
     * @param isFlagSet
     * @throws TransferException
     */
    void setLocalFlag(File localFile, boolean isFlagSet) throws TransferException;

    void downloadTo(String remoteName, File localFile) throws TransferException;

    /**
     * Upload a file using the given name for the remote copy.
     *
     * @param localFile
     *            Local file to upload
     * @param alias
     *            Alternative name to use for storing the file remotely
     * @exception TransferException
     *                Thrown if a problem occurs while communicating with server
     */
    void uploadFileAs(File localFile, String alias) throws TransferException;

    void uploadFileOption(File localFile, String remoteName, boolean isRandom) throws TransferException;

    void setRemoteName(String remotePath) throws TransferException;

    void setRemoteBoolean(String remoteFileName, boolean value) throws TransferException;
    
    void appendRemote(String fromPath, String toPath) throws TransferException;

    void copyRemote(String fromPath, String toPath, boolean isOverwrite) throws TransferException;
    
    void setLocalLength(File localFile, long offset) throws TransferException;

    void setRemoteLengthValue(String remoteFilename, long remoteFileLength) throws TransferException;

    void setLocalLengthOf(File localFile, String remoteName, long offset) throws TransferException;
    
    String getRemoteLink(String remoteFilename) throws TransferException;

    String getLocalChecksum(File fileName) throws TransferException;

    String storeFromStream(InputStream source, String remoteName) throws TransferException;

    void removeTransfers(Enumeration transfers) throws TransferException;

    void setRemoteOwner(String localFileName) throws TransferException;

    void uploadLocalFile(File localFile) throws TransferException;

    void uploadFileTo(File localFile, String remoteFilename) throws TransferException;
    
    void uploadFileWithMode(File localFile, int retries, boolean resume, String remoteName) throws TransferException;

    void uploadFileWithRetry(File localFile, int retries, boolean resume, String remoteName, int threads) throws TransferException;

    InputStream openInputStream(String remoteName, long startPoint) throws TransferException;

    OutputStream openOutputStream(String remoteName, long startPoint, boolean append) throws TransferException;
    
    /**
     * Clear the current transfer queue.
     */
    void clearQueue();

    void flush();

    boolean isBusy();

    /**
     * Delete a remote directory.
     *
     * @param dirname Remote directory
     */
    void deleteRemoteDirectory(String dirname);
    
    /**
     * Delete a remote link.
     *
     * @param linkname Remote link
     */
    void removeRemoteLink(String linkname);

    /**
     * Stop any transfers in progress.
     */
    void abort();
    
    void reset();
}
