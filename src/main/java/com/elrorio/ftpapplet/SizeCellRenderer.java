/*
 * Renders file sizes in a table. A Long is shown as a grouped integer count of kilobytes when it
 * rounds to at least one, otherwise as bytes, each followed by its unit label.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class SizeCellRenderer extends DefaultTableCellRenderer
{
    private NumberFormat sizeFormat = NumberFormat.getIntegerInstance();
    private FtpAppletController owner = null;
    private final static String[] labels = {"".intern(), "".intern()};

    public SizeCellRenderer()
    {
        super();
    }

    public SizeCellRenderer(FtpAppletController owner)
    {
        super();
        this.owner = owner;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, 
        boolean isSelected, boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, 
            row, column);
        // Null gives an empty cell; non-null values that are not Long keep the text set by the
        // superclass.
        if (value == null)
            setText("");
        else if (value instanceof Long)
        {
            long size = ((Long)value).longValue();
            // Rounding means sizes from 512 bytes upward show as kilobytes: 1536 becomes 2, while
            // 500 rounds to 0 and stays in bytes.
            long kilobytes = Math.round(size/1024.0);
            if (kilobytes > 0)
                setText((value == null) ? "" : 
                    sizeFormat.format(kilobytes) + labels[0]);
            else
                setText((value == null) ? "" : 
                    sizeFormat.format(size) + labels[1]);
            // With an owner, the controller decides the alignment; without one, only the text
            // position relative to the icon is set.
            if (owner != null)
                setHorizontalAlignment(owner.getSizeAlignment());
            else
                setHorizontalTextPosition(SwingConstants.RIGHT);
        }
        return this;
    }
}
