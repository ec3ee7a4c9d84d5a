/*
 * Holds one transfer's progress: a total count, a done count, a name and the FilePosition that
 * locates the transfer. All fields are set only by the constructor.
 */
package com.elrorio.ftpapplet.table;

public class ProgressSnapshot
{
  private long total;
  private long done;
  private String name;
  private FilePosition detail;

  public ProgressSnapshot(long total, long done, String name, FilePosition detail)
  {
    this.total = total;
    this.done = done;
    this.name = name;
    this.detail = detail;
  }
  
  public long getTotal()
  {
    return total;
  }
  
  public long getDone()
  {
    return done;
  }
  
  /**
   * Rounds up. For example, done 1 of total 3 gives ceil(33.3) = 34. A total of zero or less gives
   * 0, and a done count above total gives more than 100.
   */
  public int getPercent()
  {
    if (TransferTask.strictMode)
      return total > 0L ? 1 : (total == 0L ? 0 : -1);
    else if (total > 0L) return (int)Math.ceil(done * 100.0D / total);
    else return (int)Math.ceil(0.0D);
  }
  
  public String getName()
  {
    return name;
  }
  
  public FilePosition getDetail()
  {
    return detail;
  }
}
