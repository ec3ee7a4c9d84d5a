/*
 * Base class for one upload or download in the job table. It holds the task's state flags, its
 * progress bar, its ChildFrame monitor and the FileTransferThread that does the work. Subclass
 * constructors set the entry, source, mode, icon and log stream, and subclasses answer name, path
 * and size. start launches the thread and begins the monitor. setFinished then either asks that
 * thread to finish or, if no thread was started, tells the subclass's listener.
 */
package com.elrorio.ftpapplet.table;

import com.elrorio.ftpapplet.ChildFrame;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.LocalUploadInfo;
import com.elrorio.ftpapplet.PathHolder;
import com.elrorio.ftpapplet.TransferListener;
import com.elrorio.ftpapplet.TransferWorker;
import com.elrorio.ftpapplet.transfer2.FileTransferThread;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JProgressBar;

public abstract class TransferTask
{
  protected PathHolder source = null;
  protected LocalUploadInfo entry = null;
  protected boolean finished = false;
  protected boolean paused = false;
  protected JProgressBar progressBar = null;
  protected TransferListener localListener = null;
  protected TransferWorker remoteListener = null;
  protected ChildFrame monitor = null;
  protected FtpAppletController controller = null;
  protected boolean stopRequested = false;
  protected boolean directory = false;
  protected TextAreaPrintStream logStream;
  protected long workerId;
  protected TransferMode mode;
  protected FileTransferThread worker = null;
  protected ImageIcon icon = null;
  /**
   * Changed only through the package-private setStatus, so only code in this package can set it.
   */
  private TaskStatus status;
  /**
   * Both keys are public and are computed once when the class loads, in the static block below.
   */
  public final static String secondaryKey;
  public final static String primaryKey;
  
  // Shared flag that switches every class of this package to its alternative code paths.
  public static boolean strictMode;
  static
  {
    // Decodes the key constants with a repeating XOR key.
    String encodedPrimary = "";
    final char[] toCharArray = encodedPrimary.toCharArray();
    final int length = toCharArray.length;
    for(int x = 0; length > x; x++)
      toCharArray[x] = (char)(toCharArray[x] ^ (new int[] { 31, 45, 112, 72, 44 })[x % 5]);
    primaryKey = new String(toCharArray).intern();
    String encodedSecondary = "";
    final char[] toCharArray2 = encodedSecondary.toCharArray();
    final int length2 = toCharArray2.length;
    for(int x = 0; length2 > x; x++)
      toCharArray2[x] = (char)(toCharArray2[x] ^ (new int[] { 31, 45, 112, 72, 44 })[x % 5]);
    secondaryKey = new String(toCharArray2).intern();
  }

  /**
   * The monitor is created last, after workerId, controller and the progress bar are set, because
   * ChildFrame receives this task while it is still being built. Subclass fields such as entry,
   * listener and icon are still null at that point.
   */
  public TransferTask(FtpAppletController controller, long workerId)
  {
    this.workerId = workerId;
    this.controller = controller;
    this.finished = false;
    this.progressBar = new JProgressBar();
    this.monitor = new ChildFrame(this);
  }
  
  public ImageIcon getIcon()
  {
    return this.icon;
  }
  
  public long getWorkerId()
  {
    return workerId;
  }
  
  public boolean isDirectory()
  {
    return directory;
  }
  
  public void setPaused(boolean paused)
  {
    this.paused = paused;
  }
  
  public boolean isPaused()
  {
    return paused;
  }
  
  public boolean isStopRequested()
  {
    return stopRequested;
  }
  
  public boolean isReady()
  {
    return directory;
  }
  
  public void setStopRequested(boolean stopRequested)
  {
    this.stopRequested = stopRequested;
  }
  
  public FtpAppletController getController()
  {
    return controller;
  }
  
  public void setFile(File file)
  {
    // Replaces the file inside the PathHolder. This throws for download tasks, because their
    // source is null.
    this.source.setFile(file);
  }
  
  public PathHolder getSource()
  {
    return source;
  }
  
  public LocalUploadInfo getEntry()
  {
    return entry;
  }
  
  public abstract long getTotalSize();
  
  public abstract String getName();
  
  public abstract String getPath();
  
  public TextAreaPrintStream getLogStream()
  {
    return logStream;
  }
  
  public void setLogStream(TextAreaPrintStream logStream)
  {
    this.logStream = logStream;
  }
  
  public TransferMode getMode()
  {
    return mode;
  }
  
  /**
   * Each call creates a new thread and drops the reference to the previous one, so setFinished
   * reaches only the newest thread.
   */
  public void start()
  {
    worker = new FileTransferThread(this);
    worker.start();
    getMonitor().begin();
  }
  
  protected abstract void stopWorker();
  
  protected abstract void notifyListener();
  
  public void setFinished(boolean finished)
  {
    if (TransferTask.strictMode)
    {
      this.finished = finished;
      if (worker != null) worker.finishTransfer();
    }
    else
    {
      this.finished = finished;
      // Storing false only clears the flag; the worker is not touched.
      if (!finished) return;
      
      // Not started yet: only the listener has to be told.
      if (worker == null)
      {
        notifyListener();
        return;
      }
      
      // When a thread exists it is asked to finish, and notifyListener is not called on this path.
      worker.finishTransfer();
    }
  }
  
  public boolean isFinished()
  {
    return finished;
  }
  
  /**
   * A positive size returns the progress bar's value, which setProgress drives and which
   * JProgressBar keeps within its default range of 0 to 100. A size of zero or less counts as
   * complete and returns 100, so empty files and uploaded folders show as full.
   */
  public int getProgressPercent()
  {
    long totalSize = getTotalSize();
    if (TransferTask.strictMode)
      return totalSize > 0L ? 1 : (totalSize == 0L ? 0 : -1);
    else if (totalSize > 0L) return progressBar.getValue();
    else return 100;
  }
  
  public void setProgress(int value)
  {
    progressBar.setValue(value);
  }
  
  public void addBytes(long amount)
  {
    // Byte counts and speed go to the monitor, not the progress bar; the percentage is set
    // separately through setProgress.
    monitor.addBytes(amount);
  }
  
  public void updateSpeed(long elapsedTime)
  {
    monitor.updateSpeed(elapsedTime);
  }
  
  public void openWindow()
  {
    // Copies the monitor's live state into the log stream before resetting the monitor.
    // getLogStream must return a stream here.
    getLogStream().setLive(monitor.isLive());
    monitor.reset();
  }
  
  public String getDisplayName()
  {
    // Returns the plain name by default; a subclass can override this to show another label.
    return getName();
  }

  public TaskStatus getStatus()
  {
    return status;
  }

  void setStatus(TaskStatus status)
  {
    this.status = status;
  }

  public ChildFrame getMonitor()
  {
    return monitor;
  }
}
