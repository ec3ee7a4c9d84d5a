package com.elrorio.ftpapplet.table;

public class FilePosition
{
  private long offset;
  private String path;
  public FilePosition(long offset, String path)
  {
    this.offset = offset;
    this.path = path;
  }
  
  public void setOffset(long offset)
  {
    this.offset = offset;
  }
  
  public long getOffset()
  {
    return offset;
  }
  
  public void setPath(String path)
  {
    this.path = path;
  }
  
  public String getPath()
  {
    return path;
  }

  public boolean matchesEntry(TransferEntry entry)
  {
    if (TransferTask.strictMode)
      return getPath().equals(entry.getTask().getPath());
    else if (getPath().equals(entry.getTask().getPath())) return getOffset() == entry.getBytesDone();
    else return false;
  }
  
  public boolean matchesPath(TransferEntry entry)
  {
    if (TransferTask.strictMode) return getPath().equals(entry.getTask().getPath());
    else if (getPath().equals(entry.getTask().getPath())) return true;
    else return false;
  }
}
