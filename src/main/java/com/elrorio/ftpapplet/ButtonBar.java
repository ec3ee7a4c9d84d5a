/*
 * Dialog button row with an OK button and a Cancel button, both wired to the same action and key
 * listeners. The row's enabled state is passed only to OK.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

/**
 * The OK and Cancel buttons of a dialog; setEnabled reaches the OK button.
 */
public class ButtonBar extends JPanel {

    // the button texts' keys are hidden
    private static final String OK_KEY = "";
    private static final String CANCEL_KEY = "";

    /**
     * Kept in a field so setEnabled can reach OK; the Cancel button is not kept, so it stays
     * enabled whatever setEnabled is given.
     */
    private final OkButton okButton;

    public ButtonBar(FtpAppletController controller, ActionListener actionListener, KeyListener keyListener) {
        super(new FlowLayout(FlowLayout.CENTER));
        setBackground(controller.getBackgroundColor());
        okButton = new OkButton(actionListener, keyListener, controller, controller.getString(OK_KEY));
        add(okButton);
        add(new KeyedActionButton(actionListener, keyListener, controller, controller.getString(CANCEL_KEY)));
    }

    public ButtonBar(FtpAppletController controller, ActionListener actionListener, KeyListener keyListener,
            Dimension size, boolean enabled) {
        this(controller, actionListener, keyListener);
        // The width comes from the given size and the height from this bar's own preferred height,
        // which is measured after the first constructor has added both buttons.
        setPreferredSize(new Dimension(size.width, getPreferredSize().height));
        setEnabled(enabled);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        okButton.setEnabled(enabled);
    }
}
