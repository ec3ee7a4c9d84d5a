package com.elrorio.files.ui.components;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * A glass pane that, while active, dims the window, shows the wait cursor and takes the mouse and key input.
 */
public class OverlayFactory extends JComponent {

    private OverlayFactory() {
        addMouseListener(new MouseAdapter() { });
        addMouseMotionListener(new MouseAdapter() { });
        addKeyListener(new KeyAdapter() { });
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setFocusable(true);
    }

    public static OverlayFactory create() {
        return new OverlayFactory();
    }

    public void activate() {
        setVisible(true);
        requestFocusInWindow();
    }

    public void deactivate() {
        setVisible(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(new Color(128, 128, 128, 64));
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
