/*
 * Holds the finished-transfer rows in a Vector and serves them to a JTable, firing a full data
 * change after each add or dismiss. setTable must be called before dismiss, which reads the
 * selection from that table.
 */
package com.elrorio.ftpapplet.table;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** The finished transfers: path, direction icon and how each ended. */
public class ItemTableModel extends AbstractTableModel {

    private final Vector<TransferEntry> rows = new Vector<TransferEntry>();
    private final String[] columnNames;
    private JTable table;

    public ItemTableModel(String[] columnNames) {
        this.columnNames = columnNames;
    }

    void setTable(JTable table) {
        this.table = table;
    }

    public void addItem(TransferEntry entry) {
        rows.add(entry);
        fireTableDataChanged();
    }

    public TransferEntry getRow(int row) {
        return rows.get(row);
    }

    /** Removes the selected finished transfers from the list. */
    public void dismiss() {
        int[] selected = table.getSelectedRows();
        // getSelectedRows gives ascending indices, so removing from the last backwards keeps
        // earlier ones valid: selected {1, 3} removes row 3, then row 1.
        for (int i = selected.length - 1; i >= 0; i--) {
            rows.remove(selected[i]);
        }
        fireTableDataChanged();
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Object getValueAt(int row, int column) {
        // Every column receives the whole entry; a row past the end gives null rather than an
        // exception.
        return row < rows.size() ? rows.get(row) : null;
    }
}
