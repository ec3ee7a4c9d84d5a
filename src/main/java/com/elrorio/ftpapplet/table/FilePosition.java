/*
 * Holds a worker id and a path that identify one transfer. It compares them with a TransferEntry's
 * worker id and with the path of that entry's task.
 */
package com.elrorio.ftpapplet.table;

public class FilePosition
{
  private long workerId;
  private String path;
  public FilePosition(long workerId, String path)
  {
    this.workerId = workerId;
    this.path = path;
  }
  
  public void setWorkerId(long workerId)
  {
    this.workerId = workerId;
  }
  
  public long getWorkerId()
  {
    return workerId;
  }
  
  public void setPath(String path)
  {
    this.path = path;
  }
  
  public String getPath()
  {
    return path;
  }

  /**
   * Returns true only when the paths are equal and the worker ids are equal. With strictMode set,
   * the path alone decides. The path held here must be non-null because equals is called on it.
   */
  public boolean matchesEntry(TransferEntry entry)
  {
    if (TransferTask.strictMode)
      return getPath().equals(entry.getTask().getPath());
    else if (getPath().equals(entry.getTask().getPath())) return getWorkerId() == entry.getWorkerId();
    else return false;
  }
  
  /**
   * Compares paths only and ignores the worker id, so an entry from any worker on the same path
   * matches.
   */
  public boolean matchesPath(TransferEntry entry)
  {
    if (TransferTask.strictMode) return getPath().equals(entry.getTask().getPath());
    else if (getPath().equals(entry.getTask().getPath())) return true;
    else return false;
  }
}
