/*
 * Uploads a list of local files on a background thread over its own WebDavFileTransfer, which
 * copies the source's host, credentials, port and timeout and takes the parent's listeners. For
 * each file, run returns to targetDir and works out the file's path relative to the parent's local
 * directory. If accessAddIfUnique accepts that path it creates those remote directories; otherwise
 * it changes into them. It then hands regular files, with remoteDir, to downloadTo. Callers poll
 * isRunning and getError; requestStop halts before the next file, and abort only clears the queue.
 */
package com.elrorio.filetransfer;

import com.elrorio.files.FileUtil;
import com.elrorio.files.StringUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

class DirectoryUploadThread extends Thread {
  private WebDavFileTransfer source = null;
  private WebDavFileTransfer connection = null;
  private String remoteDir = null;
  private Vector files = null;
  private boolean running = true;
  private String targetDir = null;
  private File localTarget = null;
  private boolean stopRequested = false;
  private Exception error = null;
  final WebDavFileTransfer parent;

  public DirectoryUploadThread(WebDavFileTransfer parent, WebDavFileTransfer source,
      String remoteDir, Vector files, String targetDir, File localTarget) {
    this.parent = parent;
    this.source = source;
    this.connection =
        new WebDavFileTransfer(source.getHost(), source.getUsername(), source.getPassword());
    connection.setPort(source.getPort());
    connection.setTimeout(source.getTimeout());
    this.remoteDir = remoteDir;
    this.files = files;
    this.targetDir = targetDir;
    this.localTarget = localTarget;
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
      connection.download2();
      for (Enumeration e = files.elements(); e.hasMoreElements();) {
        if (stopRequested)
          break;
        connection.flush();
        String file = (String) e.nextElement();

        File tmpFile = new File(file);
        // The connection goes back to targetDir on every pass so that each relative path is
        // resolved from the same place.
        connection.changeRemoteDirectory(targetDir);
        String basePath = FileUtil.getRelativePath(WebDavFileTransfer.accessLocalDir(parent), tmpFile);
        // An empty or missing relative path means the file sits directly in the parent's local
        // directory, so no remote directory work is done.
        boolean b = StringUtil.isNotEmpty(basePath);
        if (b) {
          b =
              WebDavFileTransfer.accessAddIfUnique(connection, new Vector(), basePath);
          if (b) {
            WebDavFileTransfer.accessCreateDirectories(connection, basePath);
          } else {
            connection.changeRemoteDirectory(basePath);
          }
        }
        // Entries that are not regular files, such as directories, only get the directory handling
        // above and are never sent.
        b = tmpFile.isFile();
        if (b) {
          try {
            connection.downloadTo(remoteDir, tmpFile);
          } catch (TransferException exc) {
            // The exception is swallowed only while the connection still reports busy; otherwise
            // it ends the loop and lands in error.
            if (!connection.isBusy())
              throw exc;
          }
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
