/*
 * Centered panel holding one bold red label with a fixed message, on the controller's background
 * colour.
 */
package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class WarningPanel extends JPanel {

    private static final String message = "".intern();

    public WarningPanel(FtpAppletController context) {
        setLayout(new FlowLayout(FlowLayout.CENTER));
        setBackground(context.getBackgroundColor());
        JLabel warning = new JLabel(message);
        warning.setForeground(Color.RED);
        Font font = warning.getFont();
        // Derived from the label's current font, so only the weight changes and the family and
        // size stay the same.
        warning.setFont(font.deriveFont(Font.BOLD));
        add(warning);
    }
}
