package cz.autel.dmi;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class HIGLayoutTest {

    @Test
    public void placesCellsByWidthsAndWeights() {
        JPanel panel = new JPanel(new HIGLayout(new int[] {10, 0, 5, 0}, new int[] {0, 20}));
        ((HIGLayout) panel.getLayout()).setColumnWeight(2, 1);
        JLabel a = new JLabel();
        a.setPreferredSize(new Dimension(30, 12));
        JLabel b = new JLabel();
        b.setPreferredSize(new Dimension(40, 8));
        HIGConstraints c = new HIGConstraints();
        panel.add(a, c.rc(1, 2));
        panel.add(b, c.rc(2, 4, "r"));
        assertEquals(new Dimension(85, 32), panel.getPreferredSize());
        panel.setSize(185, 32);
        panel.doLayout();
        assertEquals(new Rectangle(10, 0, 130, 12), a.getBounds());
        assertEquals(new Rectangle(145, 18, 40, 8), b.getBounds());
    }
}
