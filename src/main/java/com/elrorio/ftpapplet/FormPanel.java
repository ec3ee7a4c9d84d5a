/*
 * Builds a one-row form with a label component in a stretching left column and a BrowseButton in
 * the right column, separated by a 5-pixel gap column. The button is given the shared class icon
 * for both of its icon arguments. The two constructors differ only in whether the button's enabled
 * state is set explicitly. Both then paint the panel itself with the controller's background
 * colour.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class FormPanel extends JPanel {

    private LabelComponent field;
    static final byte[] emptyBytes = new byte[0];

    private static final String iconPath = "".intern();
    /**
     * Resolved once when the class loads, so all FormPanels share the same icon.
     */
    private static final java.net.URL iconUrl = FormPanel.class.getResource(iconPath);
    // the hidden name finds no image (a null URL, or the package's folder): a blank placeholder
    static final ImageIcon icon = iconUrl != null && new ImageIcon(iconUrl).getIconWidth() > 0 ? new ImageIcon(iconUrl) : new ImageIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));

    public FormPanel(LabelComponent field, Color backgroundColor, FtpAppletController controller) {
        super();
        this.field = field;
        layoutForm(backgroundColor);
        // Applied after the layout is built, so the panel uses the controller's colour while the
        // backgroundColor argument tints only the browse button.
        setBackground(controller.getBackgroundColor());
    }

    public FormPanel(LabelComponent field, Color backgroundColor, FtpAppletController controller, boolean enabled) {
        super();
        this.field = field;
        layoutWithEnabled(backgroundColor, enabled);
        setBackground(controller.getBackgroundColor());
    }

    private void layoutWithEnabled(Color background, boolean enabled) {
        BrowseButton browseButton = new BrowseButton(field, icon, icon);
        browseButton.setBackground(background);
        browseButton.setEnabled(enabled);
        // HIGLayout column widths: 0 sizes columns 1 and 3 from their components' preferred
        // widths, and 5 is a fixed gap. The single 0 row takes its preferred height.
        int[] dims = {0,5,0};
        int[] rows = {0};
        HIGLayout layout = new HIGLayout(dims, rows);
        HIGConstraints constraints = new HIGConstraints();
        // Only column 1 has weight, so extra horizontal space widens the field while the gap and
        // the button keep their size.
        layout.setColumnWeight(1, 1);
        setLayout(layout);
        // rc takes a one-based row and then a column, placing the field on the left and the button
        // after the gap.
        add(field, constraints.rc(1, 1));
        add(browseButton, constraints.rc(1, 3));
    }

    private void layoutForm(Color bgColor) {
        // Same layout as layoutWithEnabled, except that the button keeps its default enabled
        // state.
        BrowseButton browseButton = new BrowseButton(field, icon, icon);
        browseButton.setBackground(bgColor);
        int[] dims = {0,5,0};
        int[] rows = {0};
        HIGLayout layout = new HIGLayout(dims, rows);
        HIGConstraints constraints = new HIGConstraints();
        layout.setColumnWeight(1, 1);
        setLayout(layout);
        add(field, constraints.rc(1, 1));
        add(browseButton, constraints.rc(1, 3));
    }
}
