package com.elrorio.ftpapplet;

import javax.swing.JPanel;

/** The base of the file panes. */
public class BasePanel extends JPanel {

    protected FtpAppletController controller;

    public BasePanel(FtpAppletController controller) {
        this.controller = controller;
    }

    /** Called once the subclass has added its parts. */
    public void finishSetup() {
        setBackground(controller.getBackgroundColor());
    }
}
