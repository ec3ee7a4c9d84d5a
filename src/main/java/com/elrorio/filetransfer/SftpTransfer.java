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

    protected SftpListener listener;
    private Sftp sftp;
    private SshParameters sshParameters;
    private final transient Vector listeners;//NOSONAR
    private String directory = "";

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

    public SftpTransfer(String hostname, String username, String password, Integer port) {
        this(hostname, username, password, port.intValue());
    }

    public SftpTransfer(String hostname, String username, String password, File privatekey) {
        this(new SshParameters(hostname, username, password));
        sshParameters.setPrivateKey(privatekey);
    }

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

    public void upload2()
            throws TransferException {
        sftp.setAscii();
    }

    public void setSecure(boolean flag) {
        sftp.setAuto(flag);
    }

    public void download2()
            throws TransferException {
        sftp.setBinary();
    }

    public void setMode(int i) {
        setUploadBlockSize(i);
    }

    public int getMode() {
        return getUploadBlockSize();
    }

    public boolean isOpen() {
        return sftp.isConnected();
    }

    public void setLoggingEnabled(boolean flag) {
        sftp.setDebug(flag);
    }

    public boolean isConnected() {
        return sftp.getDebug();
    }

    public void setLogStream(PrintStream printstream) {
        sftp.setDebugStream(printstream);
    }

    public PrintStream getLogStream() {
        return sftp.getDebugStream();
    }

    public void changeRemoteDirectory(String s)
            throws TransferException {
        try {
            sftp.setDir(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public String getServerReply()
            throws TransferException {
        return sftp.getDir();
    }

    public Enumeration listRemoteEntries()
            throws TransferException {
        try {
            Enumeration enumeration = sftp.getDirListing();
            Vector vector1 = new Vector();
            do {
                if (!enumeration.hasMoreElements()) {
                    break;
                }
                FileEntry fileinfo = toRemoteFileInfo((SftpFile) enumeration.nextElement());
                vector1.addElement(fileinfo);
            } while (true);
            return vector1.elements();
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public Enumeration listRemoteFiles(String s)
            throws TransferException {
        try {
            Enumeration enumeration = sftp.getDirListing(s);
            Vector vector1 = new Vector();
            do {
                if (!enumeration.hasMoreElements()) {
                    break;
                }
                FileEntry fileinfo = toRemoteFileInfo((SftpFile) enumeration.nextElement());
                vector1.addElement(fileinfo);
            } while (true);
            return vector1.elements();
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    private FileEntry toRemoteFileInfo(SftpFile sftpfile)
            throws Exception {
        FileEntry fileinfo = new FileEntry();
        fileinfo.setName(sftpfile.getFilename());
        fileinfo.setDirectory(sftpfile.isDirectory());
        fileinfo.setSize(sftpfile.getFilesize());
        fileinfo.setModified(sftpfile.getDate());
        FilePermissions fileattribs = sftpfile.getPermissions();
        if (fileattribs == null) {
            return fileinfo;
        }
        fileinfo.setReadable(fileattribs.getUserPermissions().canRead());
        fileinfo.setWritable(fileattribs.getUserPermissions().canWrite());
        return fileinfo;
    }

    public String getCurrentRemoteDirectory()
            throws TransferException {
        try {
            return sftp.getDirListingAsString();
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public String resolveRemotePath(String s)
            throws TransferException {
        try {
            return sftp.getDirListingAsString(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void makeDirectory()
            throws TransferException {
        try {
            sftp.setDirUp();
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setDownloadBlockSize(int i) {
        sftp.setDownloadBlockSize(i);
    }

    public int getDownloadBlockSize() {
        return sftp.getDownloadBlockSize();
    }

    public void setRemoteDate(String s, Date date)
            throws TransferException {
        try {
            sftp.setFileTimestamp(s, date);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setRemoteModified(String s, Date date)
            throws TransferException {
        setRemoteDate(s, date);
    }

    public boolean verifyFile(File file, String s)
            throws TransferException {
        throw new TransferException(unsupportedMessage);
    }

    public Date getRemoteDate(String s)
            throws TransferException {
        try {
            return sftp.getFileTimestamp(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public long getRemoteTime(String s)
            throws TransferException {
        try {
            return sftp.getFilesize(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setHost(String s) {
        sftp.getSshParameters().setSshHostname(s);
    }

    public String getHost() {
        return sftp.getSshParameters().getSshHostname();
    }

    public InputStream openInputStream(String s, long l)
            throws TransferException {
        try {
            return sftp.getInputStream(s, l);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public Object getConfig() {
        return sftp;
    }

    public void setLineTerminator(String s) {
        sftp.setLineTerminator(s);
    }

    public void setLocalDirectory(File file) {
        sftp.setLocalDir(file);
    }

    public File getLocalDirectory() {
        return sftp.getLocalDir();
    }

    public void removeRemoteLink(String s) {
        sftp.abortDownloadThread(s);
    }

    public void deleteRemoteDirectory(String s) {
        sftp.abortUploadThread(s);
    }

    public void abort() {
        sftp.abortUploadThreads();
    }

    public void reset() {
        sftp.abortDownloadThreads();
    }

    public Vector listNames(String s)
            throws TransferException {
        try {
            return sftp.getRemoteFileList(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public long getRemoteSize(String s) {
        return sftp.getRecursiveDirectorySize(s);
    }

    public int getRemoteStatus(String s) {
        return sftp.getRecursiveDirectoryFileCount(s);
    }

    public Enumeration listEntries() {
        return sftp.getLocalDirListing();
    }

    public int getStatus() {
        return sftp.getMode();
    }

    public Enumeration listHiddenEntries()
            throws TransferException {
        try {
            return sftp.getNameListing();
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public Enumeration listDirectory(String s)
            throws TransferException {
        try {
            return sftp.getNameListing(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public OutputStream openOutputStream(String s, long l, boolean flag)
            throws TransferException {
        try {
            return sftp.getOutputStream(s, l, flag);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public FileTransferSession copy() {
        SftpTransfer copy = new SftpTransfer(new SshParameters(sftp.getSshParameters()), sftp.getConfiguration());
        copy.setDirectory(sftp.getDir());
        return copy;
    }

    public void setPassiveMode(boolean flag) {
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

    public void setPort(int i) {
        sftp.getSshParameters().setSshPort(i);
    }

    public int getPort() {
        return sftp.getSshParameters().getSshPort();
    }

    public File getPrivateKey() {
        return sftp.getSshParameters().getPrivateKey();
    }

    public void login(String s, String s1) //NOSONAR
    {
        sftp.setProxyAuthentication(s, s1);
    }

    public void setProxy(String s, int i) {
        sftp.setProxyHost(s, i);
    }

    public void changeDirectory(String s) {
        sftp.setProxyType(s);
    }

    public void disconnect() {
        Sftp.clearProxySettings();
    }

    public void setTimeout(long l) {
        sftp.setTimeout(l);
    }

    public long getTimeout() {
        return sftp.getTimeout();
    }

    public void setUploadBlockSize(int i) {
        sftp.setUploadBlockSize(i);
    }

    public int getUploadBlockSize() {
        return sftp.getUploadBlockSize();
    }

    public void setUsername(String s) {
        sftp.getSshParameters().setSshUsername(s);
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

    public void setDirectory(String s) {
        directory = s;
    }

    public String getDirectory() {
        return directory;
    }

    public void addListener(FileTransferListener filetransferlistener) {
        listeners.addElement(filetransferlistener);
    }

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

    public void setBinaryMode(boolean flag) {
    }

    public void setResumeEnabled(boolean flag) {
    }

    public void setTimeZone(TimeZone timezone) {
    }

    public void renameRemoteFile(String s)
            throws TransferException {
        try {
            sftp.deleteDir(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setRemoteFlag(String s, boolean flag)
            throws TransferException {
        try {
            sftp.deleteDir(s, flag);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void createRemoteDirectory(String s)
            throws TransferException {
        try {
            sftp.deleteFile(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void reconnect()
            throws TransferException {
        sftp.disconnect();
    }

    public void retrieveToStream(OutputStream outputstream, String s)
            throws TransferException {
        try {
            sftp.download(outputstream, s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public File getRemoteFile(String s)
            throws TransferException {
        try {
            return sftp.download(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public File resolveRemoteFile(String s, String s1)
            throws TransferException {
        try {
            return sftp.download(s, s1);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void removeRemoteFile(String s)
            throws TransferException {
        try {
            sftp.downloadDir(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setRemoteOption(String s, int i, boolean flag)
            throws TransferException {
        try {
            sftp.downloadDir(s, i);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setRemoteOptionWithRetry(String s, int i, boolean flag, int j)
            throws TransferException {
        try {
            sftp.downloadDir(s, i, 0, j);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void clearQueue() {
        sftp.interrupt();
    }

    public boolean isBusy() {
        return sftp.interrupted();
    }

    public void removeDirectory(String s)
            throws TransferException {
        try {
            sftp.makeDir(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void deleteRemoteFile(String s)
            throws TransferException {
        try {
            sftp.makeDirRecursive(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public File resolveLocalFile(String s) {
        return sftp.makeLocalDir(s);
    }

    public void removeRemoteDirectory(String s)
            throws TransferException {
        try {
            sftp.mdelete(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void queueTransfers(Enumeration enumeration)
            throws TransferException {
        try {
            sftp.mdownload(enumeration);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void changeRemoteFile(String s)
            throws TransferException {
        try {
            sftp.mdownload(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void removeTransfers(Enumeration enumeration)
            throws TransferException {
        try {
            sftp.mupload(enumeration);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setRemoteOwner(String s)
            throws TransferException {
        try {
            sftp.mupload(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void removeListener(FileTransferListener filetransferlistener) {
        listeners.removeElement(filetransferlistener);
    }

    public void renameRemote(String s, String s1)
            throws TransferException {
        try {
            sftp.renameFile(s, s1);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void flush() {
        sftp.reset();
    }

    public void setRemoteLength(String s, long l)
            throws TransferException {
        try {
            sftp.resumeDownload(s, l);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setRemoteLengthOf(String s, String s1, long l)
            throws TransferException {
        try {
            sftp.resumeDownload(s, s1, l);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setLocalLength(File file, long l)
            throws TransferException {
        try {
            sftp.resumeUpload(file, l);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setRemoteLengthValue(String s, long l)
            throws TransferException {
        try {
            sftp.resumeUpload(s, l);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void uploadBytes(byte abyte0[], String s)
            throws TransferException {
        try {
            sftp.upload(abyte0, s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void uploadBytesAppend(byte abyte0[], String s, boolean flag)
            throws TransferException {
        try {
            sftp.upload(abyte0, s, flag);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void deleteLocalFile(File file)
            throws TransferException {
        try {
            sftp.upload(file);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setLocalFlag(File file, boolean flag)
            throws TransferException {
        try {
            sftp.upload(file, flag);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void downloadTo(String s, File file)
            throws TransferException {
        try {
            sftp.upload(s, file);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void uploadFileAs(File file, String s)
            throws TransferException {
        try {
            sftp.upload(file, s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void uploadFileOption(File file, String s, boolean flag)
            throws TransferException {
        try {
            sftp.upload(file, s, flag);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setRemoteName(String s)
            throws TransferException {
        try {
            sftp.upload(s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void setRemoteBoolean(String s, boolean flag)
            throws TransferException {
        try {
            sftp.upload(s, flag);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void appendRemote(String s, String s1)
            throws TransferException {
        try {
            sftp.upload(s, s1);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void copyRemote(String s, String s1, boolean flag)
            throws TransferException {
        try {
            sftp.upload(s, s1, flag);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void uploadLocalFile(File file)
            throws TransferException {
        try {
            sftp.uploadDir(file);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void uploadFileTo(File file, String s)
            throws TransferException {
        try {
            sftp.uploadDir(file, file.getName(), s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void uploadFileWithRetry(File file, int i, boolean flag, String s, int j)
            throws TransferException {
        try {
            sftp.uploadDir(file, i, s, j);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public void uploadFileWithMode(File file, int i, boolean flag, String s)
            throws TransferException {
        try {
            sftp.uploadDir(file, i, s);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    public String getRemoteLink(String s)
            throws TransferException {
        return "";
    }

    public String getLocalChecksum(File file)
            throws TransferException {
        return "";
    }

    public String storeFromStream(InputStream inputstream, String s)
            throws TransferException {
        return "";
    }

    public void setLocalLengthOf(File file, String s, long l)
            throws TransferException {
        try {
            sftp.resumeUpload(file, s, l);
        } catch (Exception exception) {
            throw new TransferException(exception.getMessage(), exception);
        }
    }

    // Gives package classes access to the registered transfer listeners.
    static Vector getListeners(SftpTransfer sftpTransfer) {
        return sftpTransfer.listeners;
    }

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
