/*
 * A transfer task that uploads a local file or folder. It keeps the PathHolder source, builds a
 * LocalUploadInfo entry from the file's name and parent folder, and sets the mode to UPLOAD. Name,
 * path and size are read from the source's File at each call, not from the entry. Cancel and stop
 * both go to the TransferWorker given to the constructor, whose id also becomes the task's worker
 * id. The row icon is chosen from two resource paths by the controller's theme mode.
 */
package com.elrorio.ftpapplet.table;

import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.LocalUploadInfo;
import com.elrorio.ftpapplet.PathHolder;
import com.elrorio.ftpapplet.ThemeMode;
import com.elrorio.ftpapplet.TransferWorker;

import javax.swing.ImageIcon;

public class LocalTransferTask extends TransferTask
{
  /**
   * The worker that owns this task; it receives the cancelTask and stopTransfer calls.
   */
  private TransferWorker listener = null;
  /**
   * Holds the two icon resource paths, filled once when the class loads.
   */
  private static final String[] resourcePaths = new String[2];
  static
  {
    // Decodes the icon resource paths with a repeating XOR key.
    String encodedFirst = "";
    final char[] toCharArray = encodedFirst.toCharArray();
    final int length = toCharArray.length;
    for(int x = 0; length > x; x++)
      toCharArray[x] = (char)(toCharArray[x] ^ (new int[] { 98, 40, 72, 93, 81 })[x % 5]);
    resourcePaths[0] = new String(toCharArray).intern();
    String encodedSecond = "";
    final char[] toCharArray2 = encodedSecond.toCharArray();
    final int length2 = toCharArray2.length;
    for(int x = 0; length2 > x; x++)
      toCharArray2[x] = (char)(toCharArray2[x] ^ (new int[] { 98, 40, 72, 93, 81 })[x % 5]);
    resourcePaths[1] = new String(toCharArray2).intern();
  }

  /**
   * listener must be non-null because its id is read in the super call. source must hold a File,
   * since its name and parent are read to build the entry.
   */
  public LocalTransferTask(PathHolder source, boolean isDirLeaf, TextAreaPrintStream logStream, FtpAppletController controller, TransferWorker listener)
  {
    super(controller, listener.getId());
    directory = isDirLeaf;
    this.source = source;
    entry = new LocalUploadInfo(source.getFile().getName(), source.getFile().getParent(), isDirLeaf, false);
    entry.setSourcePath(source.getPath());
    this.logStream = logStream;
    mode = TransferMode.UPLOAD;
    this.listener = listener;
    // The STANDARD theme uses the first path and the REVERSED theme the second; any other theme
    // leaves icon null. With strictMode set, only the STANDARD theme gets an icon, from the second
    // path.
    if (TransferTask.strictMode)
    {
      if (controller.getThemeMode().equals(ThemeMode.STANDARD))
        icon = new ImageIcon(LocalTransferTask.class.getResource(resourcePaths[1]));
    }
    else if (controller.getThemeMode().equals(ThemeMode.STANDARD))
      icon = new ImageIcon(LocalTransferTask.class.getResource(resourcePaths[0]));
    else if (controller.getThemeMode().equals(ThemeMode.REVERSED))
      icon = new ImageIcon(LocalTransferTask.class.getResource(resourcePaths[1]));
  }
  
  @Override
  public PathHolder getSource()
  {
    return source;
  }
  
  @Override
  public String getName()
  {
    return source.getFile().getName();
  }
  
  @Override
  public String getPath()
  {
    // Uses the absolute path, so the same file gives the same value whatever the working
    // directory. This value feeds the row keys in TransferRowRegistry and the comparisons in
    // FilePosition.
    return source.getFile().getAbsolutePath();
  }
  
  @Override
  public long getTotalSize()
  {
    // a folder has no size of its own, as a remote folder's row
    return source.getFile().isDirectory() ? 0L : source.getFile().length();
  }
  
  @Override
  public void notifyListener()
  {
    // Cancellation is passed on to the worker, which decides what cancelTask does with this task.
    listener.cancelTask(this);
  }
  
  @Override
  public void stopWorker()
  {
    // finished is set before the worker is told to stop, so isFinished already returns true while
    // stopTransfer runs.
    finished = true;
    listener.stopTransfer();
  }
}
