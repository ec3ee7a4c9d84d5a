/*
 * Pairs a transfer task with the id of its worker and a started flag. The finished state is not
 * stored here; it is always read from the task.
 */
package com.elrorio.ftpapplet.table;

public class TransferEntry
{
  private long workerId;
  private boolean started = false;
  private TransferTask task = null;

  public TransferEntry(long workerId, TransferTask task)
  {
    this.workerId = workerId;
    this.task = task;
  }
  
  public void setStarted(boolean started)
  {
    this.started = started;
  }
  
  public boolean isStarted()
  {
    return started;
  }
  
  /**
   * The id is stored and returned as a long but set here from an int, so only the constructor can
   * set ids outside the int range.
   */
  public void setWorkerId(int workerId)
  {
    this.workerId = workerId;
  }
  
  public long getWorkerId()
  {
    return workerId;
  }
  
  public void setTask(TransferTask task)
  {
    this.task = task;
  }
  
  public TransferTask getTask()
  {
    return task;
  }
  
  public boolean isFinished()
  {
    // Requires a non-null task; otherwise this throws.
    return getTask().isFinished();
  }
}
