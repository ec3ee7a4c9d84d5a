package com.elrorio.ftpapplet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * The path field above a file pane: it shows the pane's folder, and Enter (or the button
 * beside it) opens the folder typed in it.
 */
public class LabelComponent extends JTextField implements ActionListener {

    private final FtpAppletController controller;
    private final boolean remote;

    public LabelComponent(FtpAppletController controller, Component owner, int height, boolean remote) {
        this(controller, owner, remote);
        setPreferredSize(new Dimension(getPreferredSize().width, height));
    }

    public LabelComponent(FtpAppletController controller, Component owner, boolean remote) {
        this.controller = controller;
        this.remote = remote;
        setBackground(controller.getFieldBackground());
        setForeground(controller.getFieldForeground());
        addActionListener(this);
        controller.setPathField(this, remote);
    }

    public void actionPerformed(ActionEvent e) {
        open();
    }

    /** Opens the folder typed in the field. */
    public void open() {
        controller.openPath(getText().trim(), remote);
    }

    /** The button beside the field: the remote one opens the folder tree, the local one the path typed. */
    public void browse() {
        if (remote) {
            controller.browseRemoteFolders();
        } else {
            open();
        }
    }
}
