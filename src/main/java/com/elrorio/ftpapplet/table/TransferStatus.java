/*
 * Pairs an active flag with the TransferEntry it describes.
 */
package com.elrorio.ftpapplet.table;

public class TransferStatus
{
  private boolean active = false;
  private TransferEntry entry = null;

  public TransferStatus(boolean active, TransferEntry entry)
  {
    this.active = active;
    this.entry = entry;
  }

  public TransferStatus(TransferEntry entry)
  {
    // A non-null entry counts as active and a null entry as inactive; with strictMode set, the
    // flag is always false.
    this.active = (TransferTask.strictMode ? false : entry != null);
    this.entry = entry;
  }

  public boolean isActive()
  {
    return active;
  }

  public TransferEntry getEntry()
  {
    return entry;
  }
}
