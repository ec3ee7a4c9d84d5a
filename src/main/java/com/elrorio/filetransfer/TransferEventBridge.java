/*
 * Turns each callback of the Sftp session into the matching FileTransferEvent and hands it to the
 * listeners of the SftpTransfer given at construction. That transfer is the source of every event.
 * Each callback builds one event from its arguments in the same order and passes it to fire, which
 * calls each listener through the event's accept.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.sftp.events.SftpListener;

/**
 * Hands what the {@code Sftp} session of a {@link SftpTransfer} does to the transfer's listeners as
 * {@link FileTransferEvent}s.
 */
public class TransferEventBridge implements SftpListener {

    private final SftpTransfer transfer;

    public TransferEventBridge(SftpTransfer transfer) {
        this.transfer = transfer;
    }

    private void fire(FileTransferEvent event) {
        // Each element of the listener list is cast to FileTransferListener, so anything else in
        // the list throws ClassCastException here.
        for (Object listener : SftpTransfer.getListeners(transfer).toArray()) {
            event.accept((FileTransferListener) listener);
        }
    }

    public void connected(String host) {
        fire(new FileTransferConnectedEvent(transfer, host));
    }

    public void disconnected(String host) {
        fire(new FileTransferDisconnectedEvent(transfer, host));
    }

    public void changeDir(String directory) {
        fire(new FileTransferChangeDirEvent(transfer, directory));
    }

    public void createDir(String directory, String path) {
        fire(new FileTransferCreateDirEvent(transfer, directory, path));
    }

    public void deleteDir(String directory, String path) {
        fire(new FileTransferDeleteDirEvent(transfer, directory, path));
    }

    public void deleteFile(String filename, String path) {
        fire(new FileTransferDeleteFileEvent(transfer, filename, path));
    }

    public void renameFile(String oldName, String newName, String path) {
        fire(new FileTransferRenameFileEvent(transfer, oldName, newName, path));
    }

    public void upload(String filename, String path, String localPath, long size, long time) {
        fire(new FileTransferUploadEvent(transfer, filename, path, localPath, size, time));
    }

    public void download(String filename, String path, String localPath, long size, long time, boolean cancelled) {
        fire(new FileTransferDownloadEvent(transfer, filename, path, localPath, size, time, cancelled));
    }

    /**
     * The mode and totalBytes pass straight through; the bridge does no arithmetic on progress.
     */
    public void progress(String remotePath, String localPath, String filename, int mode, long bytes, long time, long totalBytes) {
        fire(new FileTransferProgressEvent(transfer, remotePath, localPath, filename, mode, bytes, time, totalBytes));
    }
}
