/*
 * Shows the popup menu held by the owning MainWindow at the pointer when the right mouse button is
 * released.
 */
package com.elrorio.ftpapplet.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupMouseAdapter extends MouseAdapter
{
    final MainWindow owner;

    PopupMouseAdapter(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (javax.swing.SwingUtilities.isRightMouseButton(e)) {
            MainWindow.getPopup(owner).show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
