/*
 * A JTable that takes a cell renderer for each column from its owning FileTablePanel, and decides
 * when the table should stretch to the viewport's width.
 */
package com.elrorio.ftpapplet;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class RendererTable extends JTable
{
    final FileTablePanel owner;

    RendererTable(FileTablePanel panel, TableModel model)
    {
        super(model);
        owner = panel;
    }

    /**
     * When gate is false, the table tracks the viewport width only if auto-resize is on, the
     * parent is a JViewport, and that viewport is wider than the table's preferred width.
     * Otherwise the table keeps its preferred width.
     */
    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        boolean gate = FtpAppletController.gate;
        if(gate)
            return (autoResizeMode & 1) != 0;
        return autoResizeMode != 0 && getParent() instanceof JViewport && ((JViewport)getParent()).getWidth() > getPreferredSize().width;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        boolean gate = FtpAppletController.gate;
        // The column is looked up in the owner's table, not in this one; when gate is false, a
        // null identifier falls back to the default renderer.
        Object identifier = FileTablePanel.tableOf(owner).getColumnModel().getColumn(column).getIdentifier();
        if(!gate && identifier == null)
            return super.getCellRenderer(row, column);
        // the column names are hidden (all empty), so the columns are told apart by position
        boolean matches = convertColumnIndexToModel(column) == 2;
        // Model column 2 gets the size renderer, column 3 the date renderer and column 1 the icon
        // renderer; any other column, such as model column 0, gets the default.
        if(!gate)
        {
            if(matches)
                return FileTablePanel.sizeRendererOf(owner);
            matches = convertColumnIndexToModel(column) == 3;
            if(matches)
                return FileTablePanel.dateRendererOf(owner);
            matches = convertColumnIndexToModel(column) == 1;
        }
        if(matches)
            return FileTablePanel.iconRendererOf(owner);
        return super.getCellRenderer(row, column);
    }
}
