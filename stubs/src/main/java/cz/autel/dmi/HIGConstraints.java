package cz.autel.dmi;

/**
 * Stand-in for HIGLayout's constraints (cz.autel.dmi), which are not served on Maven Central:
 * a cell given by 1-based row and column, a span, and an alignment made of the letters
 * l, r, t, b (the sides the component sticks to; both of a pair stretch it).
 */
public class HIGConstraints implements Cloneable {

    int row = 1;
    int col = 1;
    int w = 1;
    int h = 1;
    String align = "lrtb";

    public HIGConstraints rc(int row, int col) {
        return rcwh(row, col, 1, 1);
    }

    public HIGConstraints rc(int row, int col, String align) {
        rc(row, col);
        this.align = align == null ? "" : align;
        return this;
    }

    public HIGConstraints rcwh(int row, int col, int w, int h) {
        this.row = row;
        this.col = col;
        this.w = w;
        this.h = h;
        this.align = "lrtb";
        return this;
    }

    HIGConstraints copy() {
        try {
            return (HIGConstraints) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
