/*
 * Push button that registers the given action listener and takes its background and foreground
 * colours from the controller. The second constructor also registers a key listener.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JButton;

public class ThemedButton extends JButton {

    protected FtpAppletController config;

    public ThemedButton(ActionListener al, FtpAppletController config, String text) {
        super(text);
        this.config = config;
        addActionListener(al);
        setBackground(config.borderColor());
        setForeground(config.focusColor());
    }

    public ThemedButton(ActionListener al, KeyListener kl, FtpAppletController config, String text) {
        this(al, config, text);

        addKeyListener(kl);
    }
}
