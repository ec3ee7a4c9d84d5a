package com.elrorio.ftpapplet;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/** While the mouse is dragged with the button armed, shows it pressed only inside it. */
public class ActionMouseMotionAdapter extends MouseMotionAdapter {

    private final ImageButton owner;

    public ActionMouseMotionAdapter(ImageButton button) {
        owner = button;
    }

    public void mouseDragged(MouseEvent event) {
        if (!owner.armed) {
            return;
        }
        boolean inside = owner.contains(event.getPoint());
        if (inside != owner.pressed) {
            owner.pressed = inside;
            owner.repaint();
        }
    }
}
