package com.elrorio.inet.sftp.events;

/**
 * Receives what an {@code Sftp} session does: connects, folder and file changes, transfers and their progress.
 */
public interface SftpListener {

    void connected(String host);

    void disconnected(String host);

    void changeDir(String directory);

    void createDir(String directory, String path);

    void deleteDir(String directory, String path);

    void deleteFile(String filename, String path);

    void renameFile(String oldName, String newName, String path);

    void upload(String filename, String path, String localPath, long size, long time);

    void download(String filename, String path, String localPath, long size, long time, boolean cancelled);

    void progress(String remotePath, String localPath, String filename, int mode, long bytes, long time, long totalBytes);
}
