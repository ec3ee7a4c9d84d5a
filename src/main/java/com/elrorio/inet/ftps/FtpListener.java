/*
 * Declares one callback for each kind of engine event, and each callback takes its own EventObject
 * subclass.
 */
package com.elrorio.inet.ftps;

import java.util.EventListener;

/**
 * Receives the events of the FTP engine.
 */
public interface FtpListener extends EventListener {
    /**
     * None of the fourteen methods has a default body, so every implementer must supply all of
     * them, even if it only needs one kind of event.
     */
    void changeDir(FtpChangeDirEvent event);

    void deleteFile(FtpDeleteFileEvent event);

    void deleteDir(FtpDeleteDirEvent event);

    void renameFile(FtpRenameFileEvent event);

    void createDir(FtpCreateDirEvent event);

    void commandSent(FtpCommandEvent event);

    void connected(FtpConnectedEvent event);

    void connecting(FtpConnectingEvent event);

    void disconnected(FtpDisconnectedEvent event);

    void download(FtpDownloadEvent event);

    void listing(FtpListingEvent event);

    void progress(FtpProgressEvent event);

    void responseReceived(FtpResponseEvent event);

    void upload(FtpUploadEvent event);
}
