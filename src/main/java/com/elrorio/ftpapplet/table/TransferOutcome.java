/*
 * Pairs a success flag with the TransferEntry it concerns. Both values are set only by the
 * constructor.
 */
package com.elrorio.ftpapplet.table;

public class TransferOutcome
{
  private boolean success = false;
  private TransferEntry entry = null;

  public TransferOutcome(boolean success, TransferEntry entry)
  {
    this.success = success;
    this.entry = entry;
  }

  public boolean isSuccess()
  {
    return success;
  }

  public TransferEntry getEntry()
  {
    return entry;
  }
}
