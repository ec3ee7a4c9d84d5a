package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

/** The image button beside a path field: a click opens the path typed in it, or the remote folder tree. */
public class BrowseButton extends ImageButton implements ActionListener {

    private final LabelComponent field;

    public BrowseButton(LabelComponent field, ImageIcon enabledIcon, ImageIcon pressedIcon) {
        super(enabledIcon, pressedIcon);
        this.field = field;
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (isEnabled()) {
            field.browse();
        }
    }
}
