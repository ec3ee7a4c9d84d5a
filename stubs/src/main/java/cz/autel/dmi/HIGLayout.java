package cz.autel.dmi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for HIGLayout (cz.autel.dmi), which is not served on Maven Central: a grid of
 * columns and rows. A width or height above 0 is fixed in pixels, 0 takes the largest
 * preferred size of the one-cell components in it, below 0 copies column (row) -n.
 * Cells past the given arrays count as 0. Extra space, or a shortfall, goes to columns by their weights.
 */
public class HIGLayout implements LayoutManager2 {

    private final int[] widths;
    private final int[] heights;
    private final Map<Integer, Integer> columnWeights = new HashMap<Integer, Integer>();
    private final Map<Component, HIGConstraints> cells = new HashMap<Component, HIGConstraints>();

    public HIGLayout(int[] widths, int[] heights) {
        this.widths = widths.clone();
        this.heights = heights.clone();
    }

    public void setColumnWeight(int col, int weight) {
        columnWeights.put(col, weight);
    }

    public void addLayoutComponent(Component comp, Object constraints) {
        cells.put(comp, ((HIGConstraints) constraints).copy());
    }

    public void addLayoutComponent(String name, Component comp) {
        throw new IllegalArgumentException();
    }

    public void removeLayoutComponent(Component comp) {
        cells.remove(comp);
    }

    private int[] sizes(Container parent, boolean columns) {
        int[] given = columns ? widths : heights;
        int n = given.length;
        for (HIGConstraints c : cells.values()) {
            n = Math.max(n, columns ? c.col + c.w - 1 : c.row + c.h - 1);
        }
        int[] size = new int[n];
        for (Component comp : parent.getComponents()) {
            HIGConstraints c = cells.get(comp);
            if (c == null || !comp.isVisible() || (columns ? c.w : c.h) != 1) {
                continue;
            }
            Dimension d = comp.getPreferredSize();
            int i = (columns ? c.col : c.row) - 1;
            size[i] = Math.max(size[i], columns ? d.width : d.height);
        }
        for (int i = 0; i < given.length; i++) {
            if (given[i] > 0) {
                size[i] = given[i];
            }
        }
        for (int i = 0; i < given.length; i++) {
            if (given[i] < 0) {
                size[i] = size[-given[i] - 1];
            }
        }
        return size;
    }

    private static int sum(int[] a) {
        int s = 0;
        for (int v : a) {
            s += v;
        }
        return s;
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        return new Dimension(sum(sizes(parent, true)) + in.left + in.right,
                sum(sizes(parent, false)) + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int[] cw = sizes(parent, true);
        int[] rh = sizes(parent, false);
        int extra = parent.getWidth() - in.left - in.right - sum(cw);
        int totalWeight = 0;
        for (int i = 0; i < cw.length; i++) {
            totalWeight += columnWeights.getOrDefault(i + 1, 0);
        }
        if (extra != 0 && totalWeight > 0) {
            for (int i = 0; i < cw.length; i++) {
                cw[i] += extra * columnWeights.getOrDefault(i + 1, 0) / totalWeight;
            }
        }
        int[] x = new int[cw.length + 1];
        int[] y = new int[rh.length + 1];
        x[0] = in.left;
        y[0] = in.top;
        for (int i = 0; i < cw.length; i++) {
            x[i + 1] = x[i] + cw[i];
        }
        for (int i = 0; i < rh.length; i++) {
            y[i + 1] = y[i] + rh[i];
        }
        for (Component comp : parent.getComponents()) {
            HIGConstraints c = cells.get(comp);
            if (c == null) {
                continue;
            }
            int cx = x[c.col - 1], cy = y[c.row - 1];
            int width = x[c.col - 1 + c.w] - cx, height = y[c.row - 1 + c.h] - cy;
            Dimension d = comp.getPreferredSize();
            int[] hx = place(cx, width, Math.min(d.width, width), c.align, 'l', 'r');
            int[] vy = place(cy, height, Math.min(d.height, height), c.align, 't', 'b');
            comp.setBounds(hx[0], vy[0], hx[1], vy[1]);
        }
    }

    private static int[] place(int start, int cell, int pref, String align, char first, char last) {
        boolean a = align.indexOf(first) >= 0, b = align.indexOf(last) >= 0;
        if (a && b) {
            return new int[] {start, cell};
        }
        if (a) {
            return new int[] {start, pref};
        }
        if (b) {
            return new int[] {start + cell - pref, pref};
        }
        return new int[] {start + (cell - pref) / 2, pref};
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }
}
