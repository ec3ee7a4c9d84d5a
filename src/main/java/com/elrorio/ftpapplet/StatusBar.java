/*
 * Shows a label with a hidden progress bar beside it. showBusy and showIdle switch the bar's
 * indeterminate animation and its visibility together, and put the matching text, looked up
 * through the controller by key, into the label. refreshTexts rereads the text for whichever state
 * is showing, and the bar's visibility is the only record of being busy.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The status line under a file pane: a text and a busy indicator.
 */
public class StatusBar extends JPanel {

    // the idle and busy texts' keys are hidden
    private static final String IDLE_KEY = "";
    private static final String BUSY_KEY = "";

    private final FtpAppletController controller;
    private final JLabel label = new JLabel();
    private final JProgressBar busy = new JProgressBar();

    public StatusBar(boolean local, FtpAppletController controller) {
        super(new BorderLayout());
        this.controller = controller;
        setBackground(controller.getBackgroundColor());
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        label.setForeground(controller.getLabelForeground());
        busy.setVisible(false);
        add(label, BorderLayout.CENTER);
        add(busy, BorderLayout.EAST);
        // The bar starts hidden, so this call puts in the idle text.
        refreshTexts();
    }

    public void setStatus(String text) {
        label.setText(text);
    }

    public void showBusy() {
        busy.setIndeterminate(true);
        busy.setVisible(true);
        setStatus(controller.getString(BUSY_KEY));
    }

    public void showIdle() {
        busy.setIndeterminate(false);
        busy.setVisible(false);
        setStatus(controller.getString(IDLE_KEY));
    }

    public void refreshTexts() {
        setStatus(controller.getString(busy.isVisible() ? BUSY_KEY : IDLE_KEY));
    }
}
