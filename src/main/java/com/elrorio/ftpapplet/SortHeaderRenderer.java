/*
 * A table header renderer that marks which column is sorted and in which direction. A Hashtable
 * holds the sort state. cycleState clears it and stores ascending for a newly clicked column, or
 * flips between ascending and descending for the same column. getTableCellRendererComponent
 * returns activeLabel for an ascending column, normalLabel for a descending one and this label for
 * unsorted columns. It then aligns the text either through the controller or by column position.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;

public class SortHeaderRenderer extends JLabel
    implements TableCellRenderer
{
    /**
     * State codes stored as Integer values in states; a column with no entry counts as unsorted.
     */
    public static final int SORT_NONE = 0;
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;
    /**
     * Maps a column index, as an Integer, to its sort-state code.
     */
    Hashtable states;
    /**
     * Labels shared by every sorted header cell: activeLabel (StateIcon 0) for ascending and
     * normalLabel (StateIcon 1) for descending, both with the same etched border.
     */
    JLabel normalLabel;
    JLabel activeLabel;
    FtpAppletController owner;

    /**
     * Without a controller, owner stays null, so alignment always comes from applyAlignment's
     * per-column rules.
     */
    public SortHeaderRenderer()
    {
        states = new Hashtable();
        setHorizontalTextPosition(LEFT);
        setBorder(new BevelBorder(BevelBorder.RAISED));
        EtchedBorder border = new EtchedBorder(EtchedBorder.LOWERED);
        normalLabel = new JLabel();
        normalLabel.setBorder(border);
        normalLabel.setHorizontalTextPosition(LEFT);
        normalLabel.setIcon(new StateIcon(1));
        activeLabel = new JLabel();
        activeLabel.setBorder(border);
        activeLabel.setHorizontalTextPosition(LEFT);
        activeLabel.setIcon(new StateIcon(0));
    }

    public SortHeaderRenderer(FtpAppletController controller)
    {
        states = new Hashtable();
        setHorizontalTextPosition(LEFT);
        setBorder(new BevelBorder(BevelBorder.RAISED));
        EtchedBorder border = new EtchedBorder(EtchedBorder.LOWERED);
        normalLabel = new JLabel();
        normalLabel.setBorder(border);
        normalLabel.setHorizontalTextPosition(LEFT);
        normalLabel.setIcon(new StateIcon(1));
        activeLabel = new JLabel();
        activeLabel.setBorder(border);
        activeLabel.setHorizontalTextPosition(LEFT);
        activeLabel.setIcon(new StateIcon(0));
        owner = controller;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        boolean gate = FtpAppletController.gate;
        Object label = this;
        // The labels are shared, so every header cell in the same state gets the same component
        // back, with its text and alignment reset on each call.
        Object state = states.get(new Integer(column));
        if(gate || state != null)
        {
            if(((Integer)state).intValue() == SORT_ASCENDING)
                label = activeLabel;
            else
                label = normalLabel;
        }
        JLabel headerLabel = (JLabel)label;
        // When gate is false, a null header value is shown as empty text.
        headerLabel.setText(gate || value != null ? value.toString() : "");
        if(!gate && owner != null)
        {
            headerLabel.setHorizontalAlignment(owner.getHeaderAlignment());
        } else
        {
            applyAlignment(table, column, label);
        }
        return (Component)label;
    }

    public void cycleState(int column)
    {
        boolean gate = FtpAppletController.gate;
        // Negative indexes are ignored and leave the current sort state untouched.
        if(column >= 0)
        {
            Object newState = null;
            Object state = states.get(new Integer(column));
            if(gate || state != null)
            {
                if(gate)
                    newState = state;
                else
                if(((Integer)state).intValue() == SORT_ASCENDING)
                    newState = new Integer(SORT_DESCENDING);
                else
                    newState = new Integer(SORT_ASCENDING);
            } else
            {
                newState = new Integer(SORT_ASCENDING);
            }
            // Clearing first keeps only one column sorted: clicking column 2 twice, then column 0,
            // leaves just column 0, in ascending order.
            states.clear();
            states.put(new Integer(column), newState);
        }
    }

    /**
     * When gate is false, columns 0 and 1 are left-aligned, column 2 is right-aligned and every
     * other column is centred.
     */
    private void applyAlignment(JTable table, int column, Object label)
    {
        boolean gate = FtpAppletController.gate;
        int rightAlignedColumn = 1;
        if(!gate)
        {
            if(column == 0)
            {
                ((JLabel)label).setHorizontalAlignment(LEFT);
                return;
            }
            if(column == 1)
            {
                ((JLabel)label).setHorizontalAlignment(LEFT);
                return;
            }
            rightAlignedColumn = 2;
        }
        if(column == rightAlignedColumn)
        {
            ((JLabel)label).setHorizontalAlignment(RIGHT);
            if(!gate)
                return;
        }
        ((JLabel)label).setHorizontalAlignment(CENTER);
    }
}
