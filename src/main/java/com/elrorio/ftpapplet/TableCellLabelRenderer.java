/*
 * Renders every table cell with one shared, raised-bevel label whose text is the cell value's
 * toString, centred. Null values, and any value when skipChecks is set, show as empty text.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellRenderer;

public class TableCellLabelRenderer extends JLabel implements TableCellRenderer {

    final SecurityPrompt owner;

    public TableCellLabelRenderer(SecurityPrompt owner) {
        super();
        this.owner = owner;

        setHorizontalTextPosition(JLabel.CENTER);
        setBorder(new BevelBorder(BevelBorder.RAISED));
    }

    /**
     * The same component is returned for every cell, so text and alignment must be reset on each
     * call.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {

        if (value != null) {
            setText(value.toString());

            if (FtpAppletController.skipChecks) {
                setText("");
            }

        } else {
            setText("");
        }

        setHorizontalAlignment(JLabel.CENTER);
        return this;
    }
}
