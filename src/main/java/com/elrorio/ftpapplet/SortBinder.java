package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Listens on a table header: a click on a column sorts the rows by it, a second click
 * reverses the order.
 */
public class SortBinder extends MouseAdapter {

    private final FileTable model;
    private JTable table;
    private SortHeaderRenderer headerRenderer;

    SortBinder(FileTable model) {
        this.model = model;
    }

    public void bindTable(JTable table) {
        this.table = table;
    }

    public void bindHeaderRenderer(SortHeaderRenderer renderer) {
        headerRenderer = renderer;
    }

    public void mouseClicked(MouseEvent e) {
        int column = table.columnAtPoint(e.getPoint());
        if (column < 0) {
            return;
        }
        headerRenderer.cycleState(column);
        model.sort(table.convertColumnIndexToModel(column),
                ((Integer) headerRenderer.states.get(column)).intValue() == SortHeaderRenderer.SORT_ASCENDING);
        table.getTableHeader().repaint();
    }
}
