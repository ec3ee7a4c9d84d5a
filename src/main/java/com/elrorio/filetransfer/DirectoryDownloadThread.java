/*
 * Downloads a list of remote file paths on a background thread over its own WebDavFileTransfer,
 * which copies the source's host, credentials, port and timeout and takes the parent's listeners.
 * run connects, then for each path returns to remoteDir and target, descends into the path's
 * subdirectory relative to remoteDir, and fetches the file by its name. Callers poll isRunning and
 * getError; requestStop ends the loop before the next file. abort only clears the queue.
 */
package com.elrorio.filetransfer;

import com.elrorio.files.FileUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

class DirectoryDownloadThread extends Thread {
  private WebDavFileTransfer connection = null;
  private Vector files = null;
  private boolean running = true;
  private String remoteDir = null;
  private File target = null;
  private boolean stopRequested = false;
  private Exception error = null;

  public DirectoryDownloadThread(WebDavFileTransfer parent, WebDavFileTransfer source,
      Vector files, String remoteDir, File target) {
    this.files = files;
    connection =
        new WebDavFileTransfer(source.getHost(), source.getUsername(), source.getPassword());
    connection.setPort(source.getPort());
    connection.setTimeout(source.getTimeout());
    this.remoteDir = remoteDir;
    this.target = target;
    WebDavFileTransfer.accessSetListeners(connection, WebDavFileTransfer.accessListeners(parent));
  }

  public boolean isRunning() {
    return running;
  }

  public Exception getError() {
    return error;
  }

  public void abort() {
    try {
      connection.clearQueue();
    } catch (Exception ex) {
    }
  }

  public void requestStop() {
    try {
      stopRequested = true;
      connection.clearQueue();
    } catch (Exception ex) {
    }
  }

  @Override
  public void run() {
    try {
      connection.connect();
      running = true;
      connection.download2();
      for (Enumeration e = files.elements(); e.hasMoreElements();) {
        // The stop flag is checked only between files, so a file already being fetched still
        // finishes.
        if (stopRequested)
          break;
        connection.flush();
        // Both directories are reset on every pass because the previous file may have moved the
        // connection into a subdirectory.
        connection.changeRemoteDirectory(remoteDir);
        connection.setLocalDirectory(target);
        String file = (String) e.nextElement();

        File tmpFile = new File(file);
        String basePath = FileUtil.getRelativePath(new File(remoteDir), tmpFile);
        if ((basePath != null) && (!basePath.equals(""))) {
          connection.changeRemoteDirectory(basePath);
          connection.setLocalDirectory(connection.resolveLocalFile(basePath));
        }
        try {
          connection.getRemoteFile(tmpFile.getName());
        } catch (TransferException exc) {
          // The exception is swallowed only while the connection still reports busy; otherwise it
          // leaves the loop and is stored in error.
          if (!connection.isBusy())
            throw exc;
        }

      }

    } catch (Exception e) {
      error = e;
    } finally {
      try {
        // A reconnect failure is ignored so that running is still cleared.
        connection.reconnect();
      } catch (TransferException e2) {
      }
      running = false;
    }
  }
}
