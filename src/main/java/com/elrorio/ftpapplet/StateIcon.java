/*
 * Paints a filled triangle inside an 8-by-8 box, in the component's foreground colour, or in gray
 * when no component is given.
 */
package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** The sort arrow of a column header, painted: 0 points up, 1 down. */
public class StateIcon implements Icon {

    private static final int SIZE = 8;

    private final int direction;

    public StateIcon(int direction) {
        this.direction = direction;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(c == null ? Color.GRAY : c.getForeground());
        int top = y + 1, bottom = y + SIZE - 1;
        if (direction == 0) {
            // For x=0, y=0 the up arrow's corners are (0,7), (4,1) and (8,7); any direction other
            // than 0 draws the down arrow.
            g.fillPolygon(new int[] {x, x + SIZE / 2, x + SIZE}, new int[] {bottom, top, bottom}, 3);
        } else {
            g.fillPolygon(new int[] {x, x + SIZE / 2, x + SIZE}, new int[] {top, bottom, top}, 3);
        }
    }

    public int getIconWidth() {
        return SIZE;
    }

    public int getIconHeight() {
        return SIZE;
    }
}
