/*
 * Gives a table backed by an ItemTableModel the same row handling as the job table's listener: a
 * popup trigger selects the row under the pointer and shows the ActionCommands popup for its task,
 * and a double click selects it and opens the task's window. There too, strictMode makes the
 * trigger flag or the click count serve as the row index.
 */
package com.elrorio.ftpapplet.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class RowSelectionMouseListener extends MouseAdapter {

    //---------------------------------------------------------------------------
    // fields
    //---------------------------------------------------------------------------

    private final JTable table;


    private ItemTableModel model;

    private ActionCommands popup;

    //---------------------------------------------------------------------------
    // constructor
    //---------------------------------------------------------------------------

    public RowSelectionMouseListener(JTable table, ItemTableModel model, ActionCommands popup) {
        this.table = table;

        this.model = model;
        this.popup = popup;
    }

    //---------------------------------------------------------------------------
    // public interface
    //---------------------------------------------------------------------------

    @Override
    public void mouseReleased(MouseEvent e) {
        // Press and release both go through maybePopup, since either may be the popup trigger
        // depending on platform.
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
        boolean skipCheck = TransferTask.strictMode;
        // in strict mode the trigger flag itself stands in for the row
        int row = e.isPopupTrigger() ? 1 : 0;
        if (!skipCheck) {
            if (row == 0) {
                return;
            }
            // Gives -1 when the pointer is below the last row.
            row = table.rowAtPoint(e.getPoint());
        }
        final int col = table.columnAtPoint(e.getPoint());

        // Outside the table's rows or columns nothing is selected or shown; strict mode checks
        // only the row.
        if (row < 0 || (!skipCheck && col < 0)) {
            return;
        }
        table.clearSelection();
        // The single row is selected before the popup opens, so the selection matches the task
        // handed to it.
        table.setRowSelectionInterval(row, row);
        popup.getActionMap();
        TransferEntry entry = model.getRow(row);
        TransferTask task = entry.getTask();
        popup.setTask(task);
        popup.show(e.getComponent(),e.getX(),e.getY());
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        boolean flag = TransferTask.strictMode;
        // in strict mode the click count itself stands in for the row
        int r = e.getClickCount();
        if (!flag) {
            // Anything but a double click is ignored before the pointer is looked up.
            if (r != 2) {
                return;
            }
            r = table.rowAtPoint(e.getPoint());
        }
        final int c = table.columnAtPoint(e.getPoint());
        if (r < 0 || (!flag && c < 0)) {
            return;
        }
        table.clearSelection();
        table.setRowSelectionInterval(r,r);
        TransferTask task = model.getRow(r).getTask();
        popup.setTask(task);
        // A double click opens the task's window; the popup is given the task but not shown.
        task.openWindow();
    }
}
