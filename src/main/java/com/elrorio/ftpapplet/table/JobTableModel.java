/*
 * Keeps the rows of a transfer job table as TransferEntry objects in a Vector and exposes each
 * whole entry as the value of every column of its row. Entries come in through addItem, which
 * refuses one when findExact already finds a row for it, and leave through removeItem, which hands
 * them to the ItemTableModel of the parent window's table. A TransferCellRenderer built on this
 * model is kept in step with the rows, and progress snapshots and status messages find their row
 * through findMatch before the table is refreshed. Every operation reads TransferTask.strictMode;
 * when it is set, the loops stop after the first row and several null checks are skipped.
 */
package com.elrorio.ftpapplet.table;

import com.elrorio.files.Checks;
import com.elrorio.ftpapplet.ChildFrame;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.TextResources;

import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

public class JobTableModel extends AbstractTableModel
{
    //---------------------------------------------------------------------------
    // fields
    //---------------------------------------------------------------------------

    private String[] columnNames = null;
    /**
     * Rows in table order; getValueAt and getRow index straight into this list.
     */
    private java.util.Vector<TransferEntry> rows = null;
    private FtpAppletController context = null;
    private TextResources resources = null;
    /**
     * Built in the constructor over this model; addItem, removeItem, updateItem and
     * cancelAllAndClear keep its state in line with rows.
     */
    private TransferCellRenderer renderer = null;
    /**
     * Its table's model is where removed entries go, so that model must be an ItemTableModel.
     */
    private MainWindow parent = null;

    // resource keys of the column headers
    private static final String[] lookupKeys;

    static {
        // Four header keys; the constructor places them in the order 2, 0, 3, 1, so the first
        // column's header comes from the third key.
        lookupKeys = new String[] {decode(""), decode(""), decode(""), decode("")};
    }

    /**
     * XORs each character with a key picked by its index mod 5, so index 7 uses the third key of
     * the cycle; XOR undoes itself, so applying this twice returns the input. The result is
     * interned.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    //---------------------------------------------------------------------------
    // constructor
    //---------------------------------------------------------------------------

    public JobTableModel(FtpAppletController context,
                         MainWindow parent)
    {
        super();
        boolean skipCheck = TransferTask.strictMode;
        this.context = context;
        resources = this.context.getResources();
        columnNames = new String[] {resources.get(lookupKeys[2]), resources.get(lookupKeys[0]), resources.get(lookupKeys[3]), resources.get(lookupKeys[1])};
        rows = new java.util.Vector<TransferEntry>();
        renderer = new TransferCellRenderer(this);
        this.parent = parent;
        // In strict mode each construction flips the global Checks.enabled, so two such models
        // built one after the other leave it as it was.
        if (skipCheck) {
            Checks.enabled = ! Checks.enabled;
        }
    }

    //---------------------------------------------------------------------------
    // public interface
    //---------------------------------------------------------------------------

    public TransferCellRenderer getRenderer()
    {
        return renderer;
    }

    public FtpAppletController getContext()
    {
        return context;
    }

    public Iterator<TransferEntry> rowIterator()
    {
        return rows.iterator();
    }

    public TransferEntry getRow(int i)
    {
        return rows.get(i);
    }

    /**
     * Raises each visible monitor window; in strict mode it raises the first row's monitor whether
     * visible or not and stops. With no rows nothing happens.
     */
    public void bringAllToFront()
    {
        boolean flag = TransferTask.strictMode;
        TransferTask task = null;
        TransferEntry entry = null;
        for (Iterator<TransferEntry> i = rowIterator(); i.hasNext();) {
            entry = i.next();
            task = entry.getTask();
            ChildFrame cf = task.getMonitor();
            if (flag) {
                cf.toFront();
            } else {
                boolean predicate = cf.isVisible();
                if (predicate) {
                    cf = task.getMonitor();
                    cf.toFront();
                }
            }
            if (flag) {
                break;
            }
        }
    }

    /**
     * Calls clearState then refreshView on every row's monitor, or only the first row's in strict
     * mode; the row list itself is not changed.
     */
    public void hideAll()
    {
        boolean flag = TransferTask.strictMode;
        TransferTask task = null;
        TransferEntry entry = null;
        for (Iterator<TransferEntry> i = rowIterator(); i.hasNext();) {
            entry = i.next();
            task = entry.getTask();
            task.getMonitor().clearState();
            task.getMonitor().refreshView();
            if (flag) {
                break;
            }
        }
    }

    /**
     * Normal mode skips finished tasks, stops the worker of ready ones and refreshes the table,
     * and marks any other task finished with its monitor cleared, refreshed and updated. Strict
     * mode handles only the first row: a finished task has its worker stopped, and either way the
     * task is then marked finished and its monitor updated.
     */
    public void cancelAll()
    {
        boolean doSuperCheck = TransferTask.strictMode;
        TransferTask t = null;
        TransferEntry e;
        // over a copy: a cancelled row leaves the list while the loop runs
        for (Iterator<TransferEntry> i = new java.util.Vector<TransferEntry>(rows).iterator(); i.hasNext();) {
            e = i.next();
            t = e.getTask();
            boolean predicate = t.isFinished();
            if (!doSuperCheck) {
                if (predicate) {
                    continue;
                }
                predicate = t.isReady();
            }
            if (predicate) {
                t.stopWorker();
                fireTableDataChanged();
                if (!doSuperCheck) {
                    continue;
                }
            }
            t.setFinished(true);
            ChildFrame cf = t.getMonitor();
            cf.clearState();
            cf.refreshView();
            cf.updateContents();
            if (doSuperCheck) {
                break;
            }
        }
    }

    /**
     * Sets the finished field of every row's task directly, without setFinished and without
     * touching monitors; only the first row in strict mode.
     */
    private void markAllDirty() {
        boolean doNullCheck = TransferTask.strictMode;
        TransferTask t = null;
        TransferEntry q;
        for (Iterator<TransferEntry> i = rowIterator(); i.hasNext();) {
            q = i.next();
            t = q.getTask();
            t.finished = true;
            if (doNullCheck) {
                break;
            }
        }
    }

    /**
     * Cancelling runs first, while the rows are still listed; then rows and renderer are emptied
     * together and the table is told once.
     */
    public void cancelAllAndClear()
    {
        cancelAll();
        rows.clear();
        renderer.reset();
        fireTableDataChanged();
    }

    /**
     * Sends the message to the matching row's status text in the renderer's tracker; with no match
     * nothing is fired. Strict mode ignores the lookup result and only refreshes the table.
     */
    public void updateItem(FilePosition position, String message)
    {
        TransferEntry matchedEntry = findMatch(position);
        if (!TransferTask.strictMode) {
            if (matchedEntry == null) {
                return;
            }
            renderer.getTracker().setStatusText(matchedEntry, message);
        }
        fireTableDataChanged();
    }

    /**
     * Looks up by a position of worker id -1 and the given path, and wraps the findExact result,
     * which may be null, in a TransferStatus.
     */
    public TransferStatus findBySpec(String path)
    {
        FilePosition spec = new FilePosition(-1L, path);
        TransferEntry match = findExact(spec);
        return new TransferStatus(match);
    }

    /**
     * Normal mode adds the entry only when findExact finds no row for its worker id and path, and
     * then returns success. If a row is found, the entry is not added and success is false, though
     * start() is called on the new entry's task when that task is finished. Strict mode never
     * adds: success is whether the existing entry's task is finished.
     */
    public TransferOutcome addItem(TransferEntry entry)
    {
        boolean skipCheck = TransferTask.strictMode;
        boolean success = false;
        FilePosition p = new FilePosition(entry.getWorkerId(), entry.getTask().getPath());
        TransferEntry existingEntry = findExact(p);
        if (!skipCheck && existingEntry == null) {
            rows.add(entry);
            renderer.addItem(entry);
            fireTableDataChanged();
            success = true;
        } else {
            // normally the new entry's own task is checked, in strict mode the existing one's
            TransferEntry checked = skipCheck ? existingEntry : entry;
            boolean result = checked.getTask().isFinished();
            if (!skipCheck) {
                if (result) {
                    entry.getTask().start();
                }
                result = false;
            }
            success = result;
        }
        return new TransferOutcome(success, entry);
    }

    /**
     * Normal mode removes the findMatch row through removeItem and returns true, or returns false
     * with a null entry when none matches. Strict mode removes nothing and returns true with
     * whatever findMatch gave.
     */
    public TransferOutcome removeByKey(FilePosition fp) {
        TransferEntry entry = findMatch(fp);
        if (!TransferTask.strictMode) {
            if (entry == null) {
                return new TransferOutcome(false, entry);
            }
            removeItem(entry);
        }
        return new TransferOutcome(true, entry);
    }

    /**
     * Moves an entry to the other table: drops it from the renderer's tracker and from rows,
     * refreshes this table, deactivates the task's monitor and appends the entry to the parent
     * table's model.
     */
    public void removeItem(TransferEntry entry)
    {
        renderer.getTracker().removeRow(entry);
        rows.remove(entry);
        fireTableDataChanged();
        TransferTask task = entry.getTask();
        ChildFrame monitor = task.getMonitor();
        monitor.setActive(false);
        // The cast throws ClassCastException unless the parent's table uses an ItemTableModel.
        ItemTableModel itemModel = (ItemTableModel) parent.getTable().getModel();
        itemModel.addItem(entry);
    }

    /**
     * Returns the first row for which matchesPath holds, or null; strict mode looks only at the
     * first row.
     */
    public TransferEntry findExact(FilePosition fp)
    {
        boolean skipFlag = TransferTask.strictMode;
        TransferEntry e = null;
        for (Iterator<TransferEntry> i = rowIterator(); i.hasNext();) {
            e = i.next();
            if (fp.matchesPath(e)) {
                return e;
            }
            if (skipFlag) {
                break;
            }
        }
        return null;
    }

    /**
     * Same scan as findExact but with matchesEntry; updateItem, removeByKey and applyUpdate look
     * rows up through this one.
     */
    public TransferEntry findMatch(FilePosition fp)
    {
        boolean shouldSkip = TransferTask.strictMode;
        TransferEntry e = null;
        for (Iterator<TransferEntry> i = rowIterator(); i.hasNext();) {
            e = i.next();
            if (fp.matchesEntry(e)) {
                return e;
            }
            if (shouldSkip) {
                break;
            }
        }
        return null;
    }

    /**
     * Copies percent into progress, total into the speed figure and done into the byte count of
     * the matching row's task; the first update for an entry marks it started and refreshes its
     * monitor title once. With no match it does nothing; strict mode skips both checks.
     */
    public void applyUpdate(ProgressSnapshot snapshot)
    {
        boolean shouldSkip = TransferTask.strictMode;
        FilePosition fp = snapshot.getDetail();
        TransferEntry e = findMatch(fp);
        if (shouldSkip || e != null) {
            TransferTask task = e.getTask();
            task.setProgress(snapshot.getPercent());
            task.updateSpeed(snapshot.getTotal());
            task.addBytes(snapshot.getDone());
            if (shouldSkip || !e.isStarted()) {
                e.setStarted(true);
                task.getMonitor().updateTitle();
            }
            fireTableDataChanged();
        }
    }

    //---------------------------------------------------------------------------
    // TableModel / AbstractTableModel implementation
    //---------------------------------------------------------------------------

    @Override
    public String getColumnName(int col)
    {
        // An index past the four headers throws ArrayIndexOutOfBoundsException.
        return columnNames[col];
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public int getRowCount()
    {
        return rows.size();
    }

    /**
     * Each column of a row gets the same TransferEntry, so renderers choose what to show by
     * column; row indexes at or past the row count give null instead of throwing.
     */
    public Object getValueAt(int i, int j)
    {
        if (i < getRowCount())
        {
            return getRow(i);
        }
        else
        {
            return null;
        }
    }

}
