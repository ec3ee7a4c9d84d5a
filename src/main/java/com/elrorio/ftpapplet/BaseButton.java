package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * A menu item that hands its click to the listener; the subclasses read the controller
 * under three names.
 */
public class BaseButton extends JMenuItem {

    protected FtpAppletController controller;
    protected FtpAppletController application;
    protected FtpAppletController context;

    public BaseButton(ActionListener listener, FtpAppletController controller, String text) {
        super(text);
        this.controller = this.application = this.context = controller;
        addActionListener(listener);
    }
}
