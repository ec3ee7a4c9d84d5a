/*
 * Handles mouse input on a table backed by a JobTableModel: a popup-trigger press or release
 * selects the row under the pointer and shows the ItemPopupMenu for that row's task, and a double
 * click selects the row and opens the task's window. Both press and release are checked because
 * platforms differ on which of them is the popup trigger. When TransferTask.strictMode is set, the
 * trigger flag or the click count is used as the row index in place of the row under the pointer.
 */
package com.elrorio.ftpapplet.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class ModelRowMouseListener extends MouseAdapter {

    //---------------------------------------------------------------------------
    // fields
    //---------------------------------------------------------------------------

    private final JTable table;


    private JobTableModel model;

    private ItemPopupMenu popup;

    //---------------------------------------------------------------------------
    // constructor
    //---------------------------------------------------------------------------

    public ModelRowMouseListener(JTable table, JobTableModel model, ItemPopupMenu popup) {
        this.table = table;

        this.model = model;
        this.popup = popup;
    }

    //---------------------------------------------------------------------------
    // public interface
    //---------------------------------------------------------------------------

    @Override
    public void mouseReleased(MouseEvent e) {
        maybePopup(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        maybePopup(e);
    }

    //---------------------------------------------------------------------------
    // implementation
    //---------------------------------------------------------------------------

    private void maybePopup(MouseEvent e) {
        boolean isSuper = TransferTask.strictMode;
        // in strict mode the trigger flag itself stands in for the row
        int rowNumber = e.isPopupTrigger() ? 1 : 0;
        if (!isSuper) {
            if (rowNumber == 0) {
                return;
            }
            // rowAtPoint gives -1 outside any row, which the guard below rejects.
            rowNumber = table.rowAtPoint(e.getPoint());
        }
        final int colNumber = table.columnAtPoint(e.getPoint());

        // Strict mode skips the column check.
        if (rowNumber >= 0 && (isSuper || colNumber >= 0)) {
            // Clearing first leaves exactly the clicked row selected.
            table.clearSelection();
            table.setRowSelectionInterval(rowNumber, rowNumber);
            popup.getActionMap();
            TransferEntry value = model.getRow(rowNumber);
            TransferTask task = value.getTask();
            popup.setTask(task);
            // The popup opens at the pointer, in the coordinates of the component that got the
            // event.
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        boolean isSuper = TransferTask.strictMode;
        // in strict mode the click count itself stands in for the row
        int row = e.getClickCount();
        if (!isSuper) {
            // Only a double click reaches the row lookup; single and triple clicks return here.
            if (row != 2) {
                return;
            }
            row = table.rowAtPoint(e.getPoint());
        }
        final int col = table.columnAtPoint(e.getPoint());

        if (row >= 0 && (isSuper || col >= 0)) {
            table.clearSelection();
            table.setRowSelectionInterval(row, row);
            TransferEntry entry = model.getRow(row);
            TransferTask task = entry.getTask();
            popup.setTask(task);
            // Opens the task's own window; the popup is only given the task, not shown.
            task.openWindow();
        }
    }
}
