package com.elrorio.ftpapplet.table;

public class TransferEntry
{
  private long workerId;
  private boolean queued = false;
  private TransferTask task = null;

  public TransferEntry(long workerId, TransferTask task)
  {
    this.workerId = workerId;
    this.task = task;
  }
  
  public void setQueued(boolean queued)
  {
    this.queued = queued;
  }
  
  public boolean isQueued()
  {
    return queued;
  }
  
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
    return getTask().isFinished();
  }
}
