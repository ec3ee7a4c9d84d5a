/*
 * Keeps the Swing components of each transfer's table row in a Hashtable, keyed by worker id and
 * task path. addRow builds each row with a status label at index 0 and a progress bar at index 1.
 * setStatusText and getRow look the row up by the same key, so addRow must run for an entry first.
 */
package com.elrorio.ftpapplet.table;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class TransferRowRegistry
{
  private Hashtable<String, Vector<JComponent>> rows = null;

  public TransferRowRegistry()
  {
    rows = new Hashtable<String, Vector<JComponent>>();
  }

  /**
   * Throws when no row exists for the entry, because getRow then returns null.
   */
  public void setStatusText(TransferEntry entry, String text)
  {
    Vector<JComponent> row = getRow(entry);
    ((JLabel)(row.get(0))).setText(text);
  }

  public void addRow(TransferEntry entry)
  {
    Vector<JComponent> row = new Vector<JComponent>();

    JLabel statusLabel = new JLabel();
    statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
    statusLabel.setVerticalAlignment(SwingConstants.TOP);
    row.add(statusLabel);

    JProgressBar progressBar = new JProgressBar();
    progressBar.setStringPainted(true);
    row.add(progressBar);

    // A second entry with the same worker id and path replaces the earlier row.
    rows.put(rowKey(entry), row);
  }

  public void removeRow(TransferEntry entry)
  {
    rows.remove(rowKey(entry));
  }

  public void clearRows()
  {
    rows.clear();
  }

  public Vector<JComponent> getRow(TransferEntry entry)
  {
    return rows.get(rowKey(entry));
  }

  private String rowKey(TransferEntry entry)
  {
    // For example, worker 3 and path /tmp/a.txt give the key "3_/tmp/a.txt". The key changes if
    // the task's path changes, and the old row then cannot be found.
    return entry.getWorkerId() + "_" + entry.getTask().getPath();
  }
}
