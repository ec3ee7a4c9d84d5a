/*
 * A transfer task that downloads a remote item. It takes an already built LocalUploadInfo entry,
 * sets the mode to DOWNLOAD, and answers name, path and size from that entry. Cancel and stop are
 * passed to the given TransferWorker, whose id becomes the worker id. No PathHolder source is set,
 * so the inherited getSource returns null for these tasks.
 */
package com.elrorio.ftpapplet.table;

import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.LocalUploadInfo;
import com.elrorio.ftpapplet.ThemeMode;
import com.elrorio.ftpapplet.TransferWorker;

import javax.swing.ImageIcon;

public class RemoteTransferTask extends TransferTask
{
  private TransferWorker listener = null;
  private static final String[] resourcePaths = new String[2];
  static
  {
    // Decodes the icon resource paths with a repeating XOR key.
    String encodedFirst = "";
    final char[] toCharArray = encodedFirst.toCharArray();
    final int length = toCharArray.length;
    for(int x = 0; length > x; x++)
      toCharArray[x] = (char)(toCharArray[x] ^ (new int[] { 114, 99, 95, 57, 70 })[x % 5]);
    resourcePaths[0] = new String(toCharArray).intern();
    String encodedSecond = "";
    final char[] toCharArray2 = encodedSecond.toCharArray();
    final int length2 = toCharArray2.length;
    for(int x = 0; length2 > x; x++)
      toCharArray2[x] = (char)(toCharArray2[x] ^ (new int[] { 114, 99, 95, 57, 70 })[x % 5]);
    resourcePaths[1] = new String(toCharArray2).intern();
  }

  /**
   * listener must be non-null because its id is read in the super call, before any field is set.
   */
  public RemoteTransferTask(LocalUploadInfo entry, TextAreaPrintStream logStream, FtpAppletController controller, TransferWorker listener, boolean isDirLeaf)
  {
    super(controller, listener.getId());
    this.entry = entry;
    this.logStream = logStream;
    this.listener = listener;
    directory = isDirLeaf;
    mode = TransferMode.DOWNLOAD;
    // The icon mapping is the reverse of the upload task's: STANDARD uses the second path and
    // REVERSED the first, and other themes leave icon null. The resource is looked up through
    // LocalTransferTask's class, which lies in the same package, so both task types resolve paths
    // from one location.
    if (TransferTask.strictMode)
    {
      if (controller.getThemeMode().equals(ThemeMode.STANDARD))
        icon = new ImageIcon(LocalTransferTask.class.getResource(resourcePaths[0]));
    }
    else if (controller.getThemeMode().equals(ThemeMode.STANDARD))
      icon = new ImageIcon(LocalTransferTask.class.getResource(resourcePaths[1]));
    else if (controller.getThemeMode().equals(ThemeMode.REVERSED))
      icon = new ImageIcon(LocalTransferTask.class.getResource(resourcePaths[0]));
  }
  
  @Override
  public long getTotalSize()
  {
    // The size is taken from the entry as it stands. Unlike uploads, folders are not forced to
    // zero here.
    return entry.getSize();
  }
  
  @Override
  public String getName()
  {
    return entry.getName();
  }
  
  @Override
  public String getPath()
  {
    return entry.getPath();
  }
  
  @Override
  public void notifyListener()
  {
    listener.cancelTask(this);
  }
  
  @Override
  public void stopWorker()
  {
    // finished is set first, so the task already reads as done while the worker stops.
    finished = true;
    listener.stopTransfer();
  }
}
