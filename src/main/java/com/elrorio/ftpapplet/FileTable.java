package com.elrorio.ftpapplet;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/**
 * The model of a file pane: one FileEntry a row; columns icon, entry (its name), size
 * and date. It keeps the order last chosen by a header click.
 */
public class FileTable extends AbstractTableModel {

    // the parent row's name, hidden like the one FileTablePanel checks for
    static final String PARENT_NAME = "";

    private final String[] columnNames = new String[4];
    private final SortBinder sortBinder = new SortBinder(this);
    private Vector<FileEntry> items = new Vector<FileEntry>();
    private int sortColumn = -1;
    private boolean ascending = true;

    public void setItems(Vector newItems) {
        int oldCount = items.size();
        items = newItems == null ? new Vector<FileEntry>() : new Vector<FileEntry>(newItems);
        order();
        if (oldCount == items.size() && oldCount > 0) {
            // a new listing of the same folder keeps the rows selected
            fireTableRowsUpdated(0, oldCount - 1);
        } else {
            fireTableDataChanged();
        }
    }

    public void setColumnName(String name, int column) {
        columnNames[column] = name;
    }

    public SortBinder getSortBinder() {
        return sortBinder;
    }

    public int getRowCount() {
        return items.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Class<?> getColumnClass(int column) {
        return column == 0 ? Icon.class : Object.class;
    }

    public Object getValueAt(int row, int column) {
        FileEntry entry = items.get(row);
        switch (column) {
            case 0:
                return entry.getIcon();
            case 1:
                return entry;
            case 2:
                return entry.getSize();
            default:
                return entry.getModified();
        }
    }

    /** Orders the rows by the column, ascending or descending; the parent row stays first, then folders. */
    void sort(int column, boolean ascending) {
        sortColumn = column;
        this.ascending = ascending;
        order();
        fireTableDataChanged();
    }

    private void order() {
        if (sortColumn < 0) {
            return;
        }
        Comparator<FileEntry> byColumn = new Comparator<FileEntry>() {
            public int compare(FileEntry a, FileEntry b) {
                if (sortColumn == 1 || sortColumn == 0) {
                    return a.compareTo(b);
                }
                Comparable x = (Comparable) getValue(a), y = (Comparable) getValue(b);
                return x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
            }
        };
        final Comparator<FileEntry> inOrder = ascending ? byColumn : Collections.reverseOrder(byColumn);
        Collections.sort(items, new Comparator<FileEntry>() {
            public int compare(FileEntry a, FileEntry b) {
                int groups = group(a) - group(b);
                return groups != 0 ? groups : inOrder.compare(a, b);
            }
        });
    }

    private Object getValue(FileEntry entry) {
        return sortColumn == 2 ? entry.getSize() : entry.getModified();
    }

    private static int group(FileEntry entry) {
        if (entry.getName().equals(PARENT_NAME)) {
            return 0;
        }
        return entry.getType() == FileEntry.TYPE_DIRECTORY ? 1 : 2;
    }
}
