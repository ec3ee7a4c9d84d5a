/*
 * An AWT Canvas drawn entirely from icons, with its preferred and minimum size fixed to the
 * enabled icon's dimensions. setIcons sets the three images and the width and height fields. The
 * constructor calls it before setSize, so the canvas starts at the icon's size. Mouse events go to
 * ActionMouseAdapter and ActionMouseMotionAdapter, which are given this button. Registered action
 * listeners are kept in the listeners Vector.
 */
package com.elrorio.ftpapplet;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;

public class ImageButton extends Canvas {

// Member Variables
    protected Vector listeners;
    int width;
    int height;
    boolean armed = false;
    boolean pressed = false;
    boolean enabled = true;
    ImageIcon enabledIcon;
    ImageIcon pressedIcon;
    ImageIcon disabledIcon;

    public ImageButton(ImageIcon en, ImageIcon pr) {
        listeners = new Vector();
        setIcons(en, pr);
        setSize(width, height);
        addMouseListener(new ActionMouseAdapter(this));
        addMouseMotionListener(new ActionMouseMotionAdapter(this));
    }

    public void setIcons(ImageIcon en, ImageIcon pr) {
        enabledIcon = en;
        pressedIcon = pr;
        // The disabled image wraps the same Image as the enabled one, so both draw alike; a null
        // en throws here.
        disabledIcon = new ImageIcon(en.getImage());
        width = en.getIconWidth();
        height = en.getIconHeight();
    }

    public void paint(Graphics g) {
        // pressed is checked first, so a pressed button shows pressedIcon even while disabled.
        if (pressed) {
            g.drawImage(pressedIcon.getImage(), 0, 0, this);
        } else {
            if (enabled) {
                g.drawImage(enabledIcon.getImage(), 0, 0, this);
            } else {
                g.drawImage(disabledIcon.getImage(), 0, 0, this);
            }
        }
    }

    /**
     * Only the local flag changes, which selects the image in paint; super.setEnabled is not
     * called.
     */
    public void setEnabled(boolean flag) {
        enabled = flag;
        repaint();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addActionListener(ActionListener listen) {
        listeners.addElement(listen);
    }

    public void removeActionListener(ActionListener listen) {
        listeners.removeElement(listen);
    }

    public Dimension getPreferredSize() {
        return (new Dimension(enabledIcon.getIconWidth(),
                enabledIcon.getIconHeight()));
    }

    public Dimension getMinimumSize() {
        return (getPreferredSize());
    }
}
