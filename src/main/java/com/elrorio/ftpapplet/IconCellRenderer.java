/*
 * Table cell renderer that draws a file row's icon beside the text the default renderer sets.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Draws a FileEntry as its icon and name. */
public class IconCellRenderer extends DefaultTableCellRenderer {

    public IconCellRenderer(FtpAppletController controller) {
        setForeground(controller.getForegroundColor());
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // One renderer instance serves every cell, so a value that is not a FileEntry must clear
        // the icon left from an earlier row.
        setIcon(value instanceof FileEntry ? ((FileEntry) value).getIcon() : null);
        return this;
    }
}
