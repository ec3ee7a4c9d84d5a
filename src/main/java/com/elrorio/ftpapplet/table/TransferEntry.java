package com.elrorio.ftpapplet.table;

public class TransferEntry
{
  private long bytesDone;
  private boolean queued = false;
  private TransferTask task = null;

  public TransferEntry(long bytesDone, TransferTask task)
  {
    this.bytesDone = bytesDone;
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
  
  public void setBytesDone(int bytesDone)
  {
    this.bytesDone = bytesDone;
  }
  
  public long getBytesDone()
  {
    return bytesDone;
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
