/*
 * One callback for each kind of session event; an event reaches its method through its own accept,
 * so implementers get each kind without type checks. Implementations must provide all thirteen
 * methods.
 */
package com.elrorio.filetransfer;

import java.util.EventListener;

/**
 * Receives the events of a <tt>FileTransferSession</tt>.
 */
public interface FileTransferListener extends EventListener {
    void progress(FileTransferProgressEvent event);

    void connected(FileTransferConnectedEvent event);

    void disconnected(FileTransferDisconnectedEvent event);

    void upload(FileTransferUploadEvent event);

    void download(FileTransferDownloadEvent event);

    void commandSent(FileTransferCommandEvent event);

    void responseReceived(FileTransferResponseEvent event);

    void deleteDir(FileTransferDeleteDirEvent event);

    void deleteFile(FileTransferDeleteFileEvent event);

    void renameFile(FileTransferRenameFileEvent event);

    void createDir(FileTransferCreateDirEvent event);

    void changeDir(FileTransferChangeDirEvent event);

    void sslHandshakeCompleted(SslHandshakeEvent event);
}
