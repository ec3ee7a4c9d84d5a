/*
 * Turns mouse presses and releases on an ImageButton into action events. A press inside the button
 * on an enabled button sets its armed and pressed flags and repaints it. The release that follows
 * clears pressed, notifies the registered listeners if the button had been pressed, and then
 * clears armed.
 */
package com.elrorio.ftpapplet;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ActionMouseAdapter extends MouseAdapter {

    /**
     * Button whose size, enabled flag, armed and pressed flags and listener list this adapter
     * reads and updates.
     */
    final ImageButton owner;

    private static final String eventCommand = "".intern();

    public ActionMouseAdapter(ImageButton button) {
        owner = button;
    }

    @Override
	public void mousePressed(MouseEvent event) {
        boolean dbg = FtpAppletController.debugFlag;
        Point point = event.getPoint();
        if (!dbg) {
            // The bounds test excludes both ends on each axis, so a button 40 wide accepts x from
            // 1 to 39 and ignores presses at x 0 or 40.
            if (point.x >= owner.width) {
                return;
            }
            if (point.y >= owner.height) {
                return;
            }
            if (point.x <= 0) {
                return;
            }
            if (point.y <= 0) {
                return;
            }
        }

        if (!dbg) {
            if (!owner.enabled) {
                return;
            }
            if (dbg) {
                owner.repaint();
                return;
            }
        }
        owner.armed = true;
        owner.pressed = true;
        owner.repaint();
    }

    @Override
	public void mouseReleased(MouseEvent event) {
        boolean dbg = FtpAppletController.debugFlag;
        // Read before pressed is cleared below, so listeners fire only when the release follows a
        // press that was accepted.
        boolean clicked = owner.pressed;
        event.getPoint();
        if (!dbg) {
            if (owner.pressed) {
                owner.pressed = false;
                owner.repaint();
            }
        } else {
            owner.repaint();
        }

        // One event object is shared by the listener calls, with its source set to the component
        // that received the mouse event and its id set to 0.
        ActionEvent action = new ActionEvent(event.getComponent(), 0, eventCommand);
        int i = 0;
        while (clicked && i < owner.listeners.size()) {
            ((ActionListener)owner.listeners.elementAt(i)).actionPerformed(action);
            i++;
            if (dbg) return;
            if (dbg) break;
        }
        owner.armed = false;
    }
}
