/*
 * Runs one queued transfer task on its own thread. The constructor builds a transfer session from
 * the controller's connection settings, configures it, connects it and applies directory and
 * protection choices. run then uploads or downloads according to the task's mode. The constructor
 * increments busy counters in BusyDialogs and run's finally block releases them, so each
 * constructed thread is expected to be started. The object also listens to its own session, and
 * only progress events do work: they turn byte counts into status-view updates using localFile and
 * totalBytes, which the upload and download methods set before transferring.
 */
package com.elrorio.ftpapplet.transfer2;

import com.elrorio.ftpapplet.table.TransferTask;
import com.elrorio.ftpapplet.table.TransferMode;
import com.elrorio.ftpapplet.table.TempFilePrintStream;
import com.elrorio.ftpapplet.table.ProgressSnapshot;
import com.elrorio.ftpapplet.table.FilePosition;
import com.elrorio.files.Checks;
import com.elrorio.files.StringUtil;
import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.filetransfer.TransferException;
import com.elrorio.filetransfer.SharedTransfer;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.SslHandshakeEvent;
import com.elrorio.ftpapplet.BusyDialogs;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.LocalUploadInfo;
import com.elrorio.ftpapplet.PathHolder;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.transfer.AppState;

import java.io.File;

/**
 * One instance per transfer task; it is both the worker thread and the FileTransferListener
 * registered on its session.
 */
public class FileTransferThread extends Thread implements FileTransferListener {

    /**
     * Session created by AppState.createTransfer in the constructor and used by every later step;
     * its concrete class decides which of the FTP, FTPS, SFTP and shared casts below apply.
     */
    private FileTransferSession client = null;
    private FtpAppletController controller = null;
    /**
     * Set true only after connect and the parameter-driven upload2/download2 step return without
     * throwing; finishTransfer clears it in its finally block.
     */
    private boolean connected = false;
    /**
     * File being moved, assigned at the start of uploadFile or downloadFile; progress and
     * finishTransfer read it, so they need one of those two to have started.
     */
    private File localFile = null;
    /**
     * Length already recorded by the task's monitor, read just before each transfer and handed to
     * the session as the starting length.
     */
    private long offset = 0;
    /**
     * Set only when run's transfer step returns without an exception; read through isCompleted.
     */
    private boolean completed = false;
    private TransferTask request = null;
    private TransferMode mode;
    /**
     * Total used in every ProgressSnapshot: the local file length for an upload, the value
     * returned by getRemoteTime for a single-file download.
     */
    private long totalBytes;

    /**
     * When true, forces each branch whose condition ORs it in, so both busy counters are taken and
     * released, run performs both transfers, and the guarded configuration steps in the
     * constructor all execute.
     */
    public static boolean bypassChecks;

    /**
     * Does all session setup before the thread starts: properties such as host, credentials, port,
     * passive mode, timeout, proxy, extended mode and directories are set before connect is
     * called, then post-connect settings follow.
     */
    public FileTransferThread(TransferTask request) {
        this.request = request;
        this.mode = this.request.getMode();
        // PRIMARY adds one to the primary busy count and SECONDARY adds one to the secondary
        // count; run's finally releases under the same conditions, so the two sets of tests must
        // stay matched.
        if (bypassChecks || this.mode == TransferMode.PRIMARY) {
            BusyDialogs.addPrimary(1);
        }
        if (bypassChecks || this.mode == TransferMode.SECONDARY) {
            BusyDialogs.addSecondary(1);
        }

        // Marks the task unfinished before any connection work starts.
        this.request.setFinished(false);
        this.controller = this.request.getController();
        ConnectionSettings settings = this.controller.getConnectionSettings();
        boolean enableDbcsSupport = this.controller.isDbcsSupportEnabled();

        // The global is written only when the controller has DBCS support disabled, so it can only
        // be set to false here; an enabled setting leaves AppState.dbcsSupport at whatever value
        // it already had.
        if (bypassChecks || !enableDbcsSupport) {
            AppState.dbcsSupport = this.controller.isDbcsSupportEnabled();
        }

        boolean enablePevCommand = this.controller.isPevCommandEnabled();

        // The shared pevCommand flag is only ever switched on here and is never reset to false by
        // this class.
        if (bypassChecks || enablePevCommand) {
            AppState.pevCommand = true;
        }

        try {
            // createTransfer picks the session class from the settings; any exception from it, or
            // from the cast and reopen below, is printed and construction carries on.
            this.client = AppState.createTransfer(settings);
            this.client.setLoggingEnabled(settings.isDebugEnabled());

            if (settings.isDebugEnabled()) {
                // The task's log stream is cast to TempFilePrintStream and reopened before the
                // session receives it, so debug logging writes to an open stream.
                TempFilePrintStream logStream = (TempFilePrintStream) this.request.getLogStream();
                logStream.reopen();
                this.client.setLogStream(logStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registering before connect means progress events from every later transfer on this
        // session reach progress().
        this.client.addListener(this);
        this.client.setHost(settings.getHost());
        this.client.setUsername(settings.getUsername());
        this.client.setPassword(settings.getPassword());
        this.client.setPort(settings.getPort());
        this.client.setPassiveMode(settings.isPassive());

        boolean enabled = false;
        String lineTerminatorType = this.controller.getLineTerminatorType();
        // This prefix test is case-sensitive, unlike the lowercased FTP test further down.
        boolean isSftp = settings.getProtocol().startsWith(AppState.SFTP);

        // SFTP only: pick the line terminator configured for the session
        if (bypassChecks || isSftp) {
            // An empty type leaves the session's own terminator. Otherwise the type is compared,
            // ignoring case, against three names from the strings table and the first match wins;
            // when none matches, the terminator is left unchanged.
            if (bypassChecks || !lineTerminatorType.equals("")) {
                if (bypassChecks || lineTerminatorType.equalsIgnoreCase(strings[12])) {
                    ((SftpTransfer) this.client).setLineTerminator("\n");
                } else if (lineTerminatorType.equalsIgnoreCase(strings[5])) {
                    ((SftpTransfer) this.client).setLineTerminator(strings[4]);
                } else if (lineTerminatorType.equalsIgnoreCase(strings[9])) {
                    ((SftpTransfer) this.client).setLineTerminator("\r");
                }
            }
        }

        // A timeout of zero means no timeout call is made and the session keeps its own default.
        enabled = this.controller.getTimeout() != 0;

        if (bypassChecks || enabled) {
            this.client.setTimeout(this.controller.getTimeout());
        }

        enabled = settings.isProxyEnabled();


        String protocol;

        // With a proxy enabled, the proxy address and the proxy credentials go to the session
        // before connect, and setSecure takes the proxy's secure flag; a TransferException from
        // setSecure is printed and construction continues.
        if (bypassChecks || enabled) {
            this.client.setProxy(settings.getProxyHost(),
                    settings.getProxyPort());
            this.client.login(settings.getProxyUsername(),
                    settings.getProxyPassword());
            try {
                this.client.setSecure(settings.isProxySecure());
            } catch (TransferException e) {
                e.printStackTrace();
            }
        }

        protocol = settings.getProtocol();


        // A null protocol counts as not FTP; otherwise the lowercased protocol is tested against a
        // prefix from the strings table.
        boolean isFtp = (protocol != null) ? protocol.toLowerCase().startsWith(strings[7]) : false;

        if (bypassChecks || this.controller.isExtendedModeEnabled()) {
            if (bypassChecks || isFtp) {
                // FtpTransfer is tested before FtpsTransfer, so the first matching type decides
                // which class receives setExtendedMode.
                if (bypassChecks || this.client instanceof FtpTransfer) {
                    ((FtpTransfer) this.client).setExtendedMode(true);
                } else if (this.client instanceof FtpsTransfer) {
                    ((FtpsTransfer) this.client).setExtendedMode(true);
                }
            }
        }

        // The controller's default directory is set first; for a SharedTransfer it is then
        // replaced by the master transfer's directory, and the master's log stream is shared as
        // well.
        if (bypassChecks || (this.controller.getDefaultDirectory() != null)) {
            this.client.setDirectory(this.controller.getDefaultDirectory());
        }

        if (bypassChecks || this.client instanceof SharedTransfer) {
            this.client.setDirectory(this.controller.getMasterTransfer().getDirectory());
            this.client.setLogStream(this.controller.getMasterTransfer().getLogStream());
        }

        try {
            // After connecting, secure mode is set to false, replacing any value given for the
            // proxy above.
            this.client.connect();
            this.client.setSecure(false);
            // The applet parameter named by strings[13] is trimmed and compared with two values to
            // start upload2 or download2; a null parameter skips both, and a value matching
            // neither does nothing.
            String transferType = this.controller.getParameter(strings[13]);

            if (bypassChecks || transferType != null) {
                if ((bypassChecks || transferType.trim().equals(strings[8]))) {
                    this.client.upload2();
                } else if (bypassChecks || transferType.trim().equals(strings[11])) {
                    this.client.download2();
                }
            }

            // Reached only when connect and the parameter step did not throw; an exception jumps
            // to the catch and leaves connected false.
            this.connected = true;

            if (bypassChecks || this.connected) {
                String remoteDirectory = this.controller.getRemoteDirectory();
                boolean ftps = false;

                // With a non-empty remote directory, it becomes the initial directory on an FTPS
                // or FTP session, with FtpsTransfer tested first. In both branches an FTPS session
                // with protection enabled then gets the site's protection level set and applied.
                if (bypassChecks || remoteDirectory != null && remoteDirectory.length() > 0) {

                    if (bypassChecks || this.client instanceof FtpsTransfer)
                    {
                        ((FtpsTransfer) this.client).setInitialDirectory(remoteDirectory);
                        ftps = this.client instanceof FtpsTransfer;
                    } else {
                        if (bypassChecks || this.client instanceof FtpTransfer)
                        {
                            ((FtpTransfer) this.client).setInitialDirectory(remoteDirectory);
                        }

                        ftps = this.client instanceof FtpsTransfer;
                    }

                    if (bypassChecks || ftps) {
                        if (bypassChecks || (this.controller.getSiteSettings().isProtectionEnabled()))
                        {
                            ((FtpsTransfer) this.client).setProtectionLevel(this.controller
                                    .getSiteSettings().getProtectionLevel());
                            ((FtpsTransfer) this.client).applyProtection();
                        }
                    }
                } else {
                    ftps = this.client instanceof FtpsTransfer;

                    if (bypassChecks || ftps) {
                        if (bypassChecks || this.controller.getSiteSettings().isProtectionEnabled()) {
                            ((FtpsTransfer) this.client).setProtectionLevel(this.controller.getSiteSettings().getProtectionLevel());
                            ((FtpsTransfer) this.client).applyProtection();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from connect onward is printed, and the thread is still constructed,
            // with connected left false.
            e.printStackTrace();
        }
    }

    /**
     * Posts the status message for strings[14] at this worker's position, then clears the
     * session's queue; localFile must already be set by a started transfer, otherwise the
     * exception is printed. In every case the finally block clears connected.
     */
    public synchronized void finishTransfer() {
        try {
            this.controller.getStatusView().setStatus(new FilePosition(this.request.getWorkerId(), this.localFile.getAbsolutePath()), this.controller.getMessage(strings[14]));
            this.client.clearQueue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.connected = false;
        }
    }

    /**
     * True only after run's transfer step returned normally.
     */
    public boolean isCompleted() {
        return this.completed;
    }

    @Override
    public void run() {
        // PRIMARY uploads and every other mode downloads; with bypassChecks the thread uploads,
        // flips Checks.state, then downloads.
        try {
            if (bypassChecks || this.mode == TransferMode.PRIMARY) {
                uploadFile();
                if (bypassChecks) {
                    Checks.state = !Checks.state;
                    downloadFile();
                }
            } else {
                downloadFile();
            }

            this.completed = true;
        } catch (Exception e) {
            // A failure is printed and its message is logged to the status view; completed stays
            // false.
            e.printStackTrace();
            this.controller.getStatusView().log(e.getMessage());
        } finally {
            // the counts the constructor took, also when the transfer failed
            if (bypassChecks || this.mode == TransferMode.PRIMARY) {
                BusyDialogs.releasePrimary(this.controller);
            }
            if (bypassChecks || this.mode == TransferMode.SECONDARY) {
                BusyDialogs.releaseSecondary(this.controller);
            }
            // The log stream is closed after the transfer; for a SharedTransfer this is the master
            // transfer's stream, which the constructor shared.
            if (bypassChecks || this.client.getLogStream() != null) {
                this.client.getLogStream().close();
            }
        }

    }

    /**
     * For an ordinary session, the remote directory changes to path. A shared session ignores path
     * and copies session, path and options from the master transfer, so the master must also be a
     * SharedTransfer for the cast to succeed.
     */
    private void configureClient(String path) throws TransferException {
        if (!(bypassChecks || this.client instanceof SharedTransfer)) {
            this.client.changeRemoteDirectory(path);
        } else {
            // shared transfers take their state from the session's master transfer
            SharedTransfer target = (SharedTransfer) this.client;
            SharedTransfer source = (SharedTransfer) this.controller.getMasterTransfer();

            target.setSharedSession(source.getSharedSession());
            target.setSharedPath(source.getSharedPath());
            target.setSharedOptions(source.getSharedOptions());
        }

    }

    /**
     * Downloads the task's entry into its local path. A folder is fetched through
     * setRemoteOptionWithRetry; a single file gets its total, its monitor reset and its starting
     * length. The finally block always updates status, refreshes the listing and reconnects an
     * open session.
     */
    private void downloadFile() throws Exception {
        boolean errorFlag = false;
        TransferTask entry = this.request;
        LocalUploadInfo localUpload = entry.getEntry();
        this.localFile = new File(localUpload.getLocalPath());
        // offset is read before the monitor is reset; for example, a recorded length of 4096 is
        // logged, restored into the monitor after reset, and passed to setRemoteLength as 4096.
        this.offset = entry.getMonitor().getLength();
        this.controller.getStatusView().log(strings[15] + this.localFile.getAbsolutePath() + strings[2] + this.offset + strings[0]);

        try {
            // The local directory is the file's parent and the remote name is its bare name, so
            // the file keeps the same name on both sides.
            this.client.setLocalDirectory(this.localFile.getParentFile());
            this.configureClient(localUpload.getRemotePath());
            if (entry.isDirectory()) {
                // a folder comes whole, on the site's number of connections
                this.client.setRemoteOptionWithRetry(this.localFile.getName(), this.controller.getMaxErrorRetry(), false,
                        this.controller.getConnectionSettings().getMaxConnections());
            } else {
                this.totalBytes = this.client.getRemoteTime(this.localFile.getName());
                entry.getMonitor().reset();
                entry.getMonitor().setLength(this.offset);
                this.client.setRemoteLength(this.localFile.getName(), this.offset);
            }
        } catch (TransferException e) {
            errorFlag = true;
            e.printStackTrace();
        } finally {
            // While the session still reports busy, the status shows the strings[1] message
            // instead of done or failed.
            if (bypassChecks || this.client.isBusy()) {
                this.controller.getStatusView().setStatus(
                        new FilePosition(this.request.getWorkerId(),
                                this.localFile.getAbsolutePath()), this.controller.getMessage(strings[1]));
            }

            // The listing is refreshed whether or not the download failed.
            this.controller.refreshListing();
            if (bypassChecks || this.client.isOpen()) {
                this.client.reconnect();
            }

            // Done or failed is marked only once the session is idle; a busy session leaves just
            // the status message set above.
            if (!this.client.isBusy()) {
                if (errorFlag) {
                    this.controller.getStatusView().markFailed(
                            new FilePosition(this.request.getWorkerId(),
                                    this.localFile.getAbsolutePath()), errorFlag);
                } else {
                    this.controller.getStatusView().markDone(
                            new FilePosition(this.request.getWorkerId(),
                                    this.localFile.getAbsolutePath()));
                }
            }
        }

    }

    /**
     * Uploads the task's source file or folder, optionally under a temporary remote name that is
     * renamed to the real name after success. Status update, reconnect and marking follow the same
     * rules as downloadFile.
     */
    private void uploadFile() throws Exception {
        boolean errorFlag = false;
        PathHolder source = this.request.getSource();
        this.localFile = source.getFile();
        // For an upload, the progress total is the local file's length in bytes.
        this.totalBytes = this.localFile.length();
        String remoteFile = this.localFile.getName();

        try {
            // The suffix is appended only when temp naming is enabled and the suffix is non-empty;
            // for example, "report.csv" with suffix ".part" is sent as "report.csv.part". Both
            // inner branches build the same name.
            if (bypassChecks || this.controller.isTempNameEnabled()) {
                if (bypassChecks || this.controller.getTempSuffix() != null) {
                    if (bypassChecks || this.controller.getTempSuffix().length() > 0) {
                        String tempSuffix = this.controller.getTempSuffix();

                        if (bypassChecks || tempSuffix.startsWith("")) {
                            remoteFile = this.localFile.getName() + tempSuffix;
                        } else {
                            remoteFile = this.localFile.getName() + "" + tempSuffix;
                        }
                    }
                }
            }

            this.client.setLocalDirectory(this.localFile.getParentFile());
            this.configureClient(source.getPath());
            // offset is read after the remote directory is set; reset then setLength keeps the
            // monitor at the recorded length, as in downloadFile.
            this.offset = this.request.getMonitor().getLength();
            this.controller.getStatusView().log(strings[3] + this.localFile.getAbsolutePath() + strings[2] + this.offset + strings[0]);
            this.request.getMonitor().reset();
            this.request.getMonitor().setLength(this.offset);
            // A folder goes through uploadFileWithRetry using the retry count and maximum
            // connections; a single file goes through setLocalLengthOf with the possibly suffixed
            // remote name and the offset.
            if (this.request.isDirectory()) {
                // a folder goes whole, on the site's number of connections
                this.client.uploadFileWithRetry(this.localFile, this.controller.getMaxErrorRetry(), false, "",
                        this.controller.getConnectionSettings().getMaxConnections());
            } else {
                this.client.setLocalLengthOf(this.localFile, remoteFile, this.offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorFlag = true;
            this.controller.getStatusView().log(e.getMessage());
        } finally {
            // The rename step runs only after a successful transfer, when the session is idle and
            // the controller's temp suffix has text.
            if (bypassChecks || !errorFlag) {
                try {
                    // rename the temporary remote name back to the real file name
                    if (!this.client.isBusy() && StringUtil.hasText(this.controller.getTempSuffix())) {
                        // A closed session is reconnected and pointed back at the source path
                        // first, so the rename runs in the same remote directory as the upload.
                        if (bypassChecks || !this.client.isOpen()) {
                            this.client.connect();
                            this.configureClient(source.getPath());
                        }

                        this.client.renameRemote(remoteFile, this.localFile.getName());
                    }
                } catch (TransferException e) {
                    // A failed rename is logged but does not set errorFlag, so the file is still
                    // marked done.
                    e.printStackTrace();
                    this.controller.getStatusView().log(e.getMessage());
                } finally {
                    // The remote listing is refreshed only for an open session with auto-refresh
                    // enabled, whether or not the rename succeeded.
                    if (bypassChecks || this.client.isOpen()) {
                        if (bypassChecks || this.controller.isAutoRefresh()) {
                            this.controller.refreshRemoteListing();
                        }
                    }

                }
            }

            // An open session is reconnected after every upload, before the status and done or
            // failed marks are set.
            if (this.client.isOpen()) {
                this.client.reconnect();
            }

            if (bypassChecks || this.client.isBusy()) {
                this.controller.getStatusView().setStatus(
                        new FilePosition(this.request.getWorkerId(),
                                this.localFile.getAbsolutePath()), this.controller.getMessage(strings[1]));
            }

            if (!this.client.isBusy()) {
                if (errorFlag) {
                    this.controller.getStatusView().markFailed(
                            new FilePosition(this.request.getWorkerId(),
                                    this.localFile.getAbsolutePath()), errorFlag);
                } else {
                    this.controller.getStatusView().markDone(
                            new FilePosition(this.request.getWorkerId(),
                                    this.localFile.getAbsolutePath()));
                }
            }
        }

    }


    /**
     * Runs for each progress event from the session. Only a regular file reports progress, so
     * folder transfers produce no snapshots; for example, a total of 10000 and an event of 2500
     * bytes give a snapshot of 2500 out of 10000 at this worker's position.
     */
    public void progress(FileTransferProgressEvent event) {
        if (bypassChecks || this.localFile.isFile()) {
            this.controller.getStatusView().updateProgress(new ProgressSnapshot(this.totalBytes, event.getBytes(), this.localFile.getAbsolutePath(), new FilePosition(this.request.getWorkerId(), this.localFile.getAbsolutePath())));
        }

    }

    /**
     * The remaining listener callbacks do nothing; only progress drives the status view.
     */
    public void connected(FileTransferConnectedEvent event) {}

    public void disconnected(FileTransferDisconnectedEvent event) {}

    public void upload(FileTransferUploadEvent event) {}

    public void download(FileTransferDownloadEvent event) {}

    public void commandSent(FileTransferCommandEvent event) {}

    public void responseReceived(FileTransferResponseEvent event) {}

    public void deleteDir(FileTransferDeleteDirEvent event) {}

    public void deleteFile(FileTransferDeleteFileEvent event) {}

    public void renameFile(FileTransferRenameFileEvent event) {}

    public void createDir(FileTransferCreateDirEvent event) {}

    public void changeDir(FileTransferChangeDirEvent event) {}

    public void sslHandshakeCompleted(SslHandshakeEvent event) {}

    /**
     * Sixteen texts, filled once by the static initializer and read by fixed index throughout the
     * class.
     */
    private static final String strings[];

    static {
        // Each entry is built the same way: every char of a literal is XORed with one of five
        // fixed keys chosen by its index modulo 5, then the result is interned; for example, index
        // 7 uses the key for case 2.
        String s[];
        s = new String[16];
        int size;
        char c;
        int i;
        char[] ac = "".toCharArray();
        // The loop runs once per char; size is reassigned on each test but read nowhere else.
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        // The first result is stored at index 0; each following block repeats the same loop for
        // the next index.
        s[0] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        s[1] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        s[2] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        s[3] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        s[4] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        s[5] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        s[6] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        s[7] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        s[8] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        s[9] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        s[10] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        s[11] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        s[12] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        s[13] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        s[14] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0; (size = ac.length) > i1; i1++)
        {
            c = ac[i1];
            switch (i1 % 5)
            {
                case 0: // '\0'
                    i = 34;
                    break;

                case 1: // '\001'
                    i = 56;
                    break;

                case 2: // '\002'
                    i = 45;
                    break;

                case 3: // '\003'
                    i = 73;
                    break;

                default:
                    i = 80;
                    break;
            }
            ac[i1] = (char)(c ^ i);
        }

        // The last entry is filled at index 15, the final slot of the sixteen.
        s[15] = (new String(ac)).intern();
        // The array is published to the static field only after all sixteen slots are filled.
        strings = s;
    }
}
