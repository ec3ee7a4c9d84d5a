/*
 * Draws cells of a table whose values are TransferEntry objects, building a fresh JLabel for each
 * cell it handles: column 0 shows the task's path, column 1 its icon and column 2 its status
 * description, with blue text when selected and black otherwise. In normal mode any other column,
 * and a null value, gets the renderer itself back. The static TransferTask.strictMode flag is read
 * on every call and switches to a second layout in which only column 1 gets a label. The model
 * passed to the constructor is only stored and handed back by getModel.
 */
package com.elrorio.ftpapplet.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ItemCellRenderer extends DefaultTableCellRenderer
{
    //---------------------------------------------------------------------------
    // fields
    //---------------------------------------------------------------------------

    private ItemTableModel model = null;

    //---------------------------------------------------------------------------
    // constructor
    //---------------------------------------------------------------------------

    public ItemCellRenderer(ItemTableModel model)
    {
        this.model = model;
    }

    //---------------------------------------------------------------------------
    // public interface
    //---------------------------------------------------------------------------

    public ItemTableModel getModel()
    {
        return model;
    }

    /**
     * Builds a standalone label for a task in the same form as an unselected column 0 cell:
     * centred, top-aligned, black, with the path after one leading space.
     */
    public JComponent createLabel(TransferTask task)
    {
        JLabel comp = new JLabel();
        comp.setHorizontalAlignment(SwingConstants.CENTER);

        comp.setVerticalAlignment(SwingConstants.TOP);
        comp.setText(" " + task.getPath());
        comp.setForeground(Color.BLACK);
        return comp;
    }

    //---------------------------------------------------------------------------
    // TableCellRenderer implementation
    //---------------------------------------------------------------------------

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {

        // The flag is read once here, so a single call never mixes the two layouts.
        boolean isStrict = TransferTask.strictMode;
        // A null value returns the renderer itself; in strict mode this check is skipped, and the
        // cast and getTask below run on whatever was passed.
        if (!isStrict && value == null)
        {
            return this;
        }
        // Any non-null value must be a TransferEntry, otherwise the cast throws
        // ClassCastException.
        TransferEntry e = (TransferEntry) value;

        TransferTask t = e.getTask();
        if (!isStrict)
        {
            if (column == 0)
            {
                // A new label per call means colour and text set for one cell do not carry over to
                // the next.
                JLabel com = new JLabel();
                com.setHorizontalAlignment(SwingConstants.CENTER);
                com.setVerticalAlignment(SwingConstants.TOP);
                com.setText(" " + t.getPath());
                if (isSelected) {
                    com.setForeground(Color.BLUE);
                } else {
                    com.setForeground(Color.BLACK);
                }
                return com;
            }
            if (column == 1)
            {
                // Column 1 shows only the task's icon, with JLabel's default alignment and colour.
                return new JLabel(t.getIcon());
            }
        }
        // in strict mode only column 1 gets a label, left without text
        if (column == (isStrict ? 1 : 2))
        {
            JLabel label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setVerticalAlignment(SwingConstants.TOP);
            if (!isStrict) {
                // Status text gets the same leading space as the path in column 0.
                label.setText(" " + t.getStatus().getDescription());
                if (isSelected)
                {
                    label.setForeground(Color.BLUE);
                    return label;
                }
            }
            // Unselected status cells and every strict-mode label end here in black.
            label.setForeground(Color.BLACK);
            return label;
        }
        // Columns not handled above fall back to the renderer component itself.
        return this;
    }
}
