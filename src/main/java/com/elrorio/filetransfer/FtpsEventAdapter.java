/*
 * Bridges FTP client callbacks to the generic file-transfer event model. Each FtpListener method
 * reads the fields it needs from the FTP event, wraps them in the matching FileTransfer event with
 * the owning transfer as source, and hands that event to the transfer's fireEvent. The adapter
 * holds only the transfer reference and does no filtering or buffering, so events reach the
 * transfer synchronously and in the order the FTP layer delivers them. The connecting and listing
 * callbacks fire nothing.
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

public class FtpsEventAdapter implements FtpListener {
    /**
     * Every translated event is both sourced from and fired through this transfer.
     */
    final FtpTransfer transfer;

    /**
     * Protected, so only subclasses and classes in this package create adapters.
     */
    protected FtpsEventAdapter(FtpTransfer transfer) {
        this.transfer = transfer;
    }

    public void changeDir(FtpChangeDirEvent event) {
        this.transfer.fireEvent(new FileTransferChangeDirEvent(this.transfer, event.getDirectory()));
    }

    public void deleteFile(FtpDeleteFileEvent event) {
        // Filename and path are forwarded as two separate values, as the FTP event supplies them.
        this.transfer.fireEvent(new FileTransferDeleteFileEvent(this.transfer, event.getFilename(), event.getPath()));
    }

    public void deleteDir(FtpDeleteDirEvent event) {
        this.transfer.fireEvent(new FileTransferDeleteDirEvent(this.transfer, event.getDirectory(), event.getPath()));
    }

    public void renameFile(FtpRenameFileEvent event) {
        // Old name, new name and path keep this order in the new event's constructor.
        this.transfer.fireEvent(new FileTransferRenameFileEvent(this.transfer, event.getOldName(), event.getNewName(), event.getPath()));
    }

    public void createDir(FtpCreateDirEvent event) {
        this.transfer.fireEvent(new FileTransferCreateDirEvent(this.transfer, event.getDirectory(), event.getPath()));
    }

    public void commandSent(FtpCommandEvent event) {
        // Covers commands sent to the server; replies arrive separately through responseReceived.
        this.transfer.fireEvent(new FileTransferCommandEvent(this.transfer, event.getCommand()));
    }

    public void connected(FtpConnectedEvent event) {
        this.transfer.fireEvent(new FileTransferConnectedEvent(this.transfer, event.getHost()));
    }

    /**
     * No event is fired for a connection attempt; of the connection callbacks, only connected and
     * disconnected are forwarded.
     */
    public void connecting(FtpConnectingEvent event) {
    }

    public void disconnected(FtpDisconnectedEvent event) {
        this.transfer.fireEvent(new FileTransferDisconnectedEvent(this.transfer, event.getHost()));
    }

    public void download(FtpDownloadEvent event) {
        // Copies name, remote path, local path, size and time, and passes a fixed false as the
        // last argument; the upload event takes no such argument.
        this.transfer.fireEvent(new FileTransferDownloadEvent(this.transfer, event.getFilename(), event.getPath(), event.getLocalPath(), event.getSize(), event.getTime(), false));
    }

    /**
     * Listing results produce no event here.
     */
    public void listing(FtpListingEvent event) {
    }

    public void progress(FtpProgressEvent event) {
        // Every field, including mode and total bytes, is copied unchanged; ProgressOutputStream
        // builds the same event type itself.
        this.transfer.fireEvent(new FileTransferProgressEvent(this.transfer, event.getRemotePath(), event.getLocalPath(), event.getFilename(), event.getMode(), event.getBytes(), event.getTime(), event.getTotalBytes()));
    }

    public void responseReceived(FtpResponseEvent event) {
        this.transfer.fireEvent(new FileTransferResponseEvent(this.transfer, event.getResponse()));
    }

    public void upload(FtpUploadEvent event) {
        this.transfer.fireEvent(new FileTransferUploadEvent(this.transfer, event.getFilename(), event.getPath(), event.getLocalPath(), event.getSize(), event.getTime()));
    }
}
