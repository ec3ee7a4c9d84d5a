/*
 * Shows the owning ChildFrame's popup menu at the cursor whenever the right mouse button is
 * released over a component this adapter listens to.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupMenuAdapter extends MouseAdapter {

    final ChildFrame owner;

    public PopupMenuAdapter(ChildFrame owner) {
        super();
        this.owner = owner;
    }

    @Override
	public void mouseReleased(MouseEvent event) {
        if (javax.swing.SwingUtilities.isRightMouseButton(event)) {
            // The event coordinates are relative to its component, which is also passed to show as
            // the invoker, so the menu appears where the click happened.
            ChildFrame.getPopupMenu(owner).show(event.getComponent(), event.getX(), event.getY());
        }
    }
}
