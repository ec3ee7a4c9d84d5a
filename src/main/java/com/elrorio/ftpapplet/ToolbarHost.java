package com.elrorio.ftpapplet;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The toolbar: nine ToolButtons, one per action code, that run the controller's actions.
 * The pane actions act on the local pane unless the remote pane holds the focus.
 */
public class ToolbarHost extends JToolBar implements ActionListener {

    private final FtpAppletController controller;

    public ToolbarHost(FtpAppletController controller) {
        this.controller = controller;
        setFloatable(false);
        for (int code = 0; code < 9; code++) {
            // the icons' names are hidden: each button shows a blank image
            ToolButton button = new ToolButton(this, this, code,
                    new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)), null);
            button.setFocusable(false);
            add(button);
        }
        setVisible(controller.isToolbarVisible());
    }

    public void actionPerformed(ActionEvent e) {
        ((Refreshable) e.getSource()).refresh();
    }

    static FtpAppletController getController(ToolbarHost host) {
        return host.controller;
    }

    static boolean isPrimaryMode(ToolbarHost host) {
        return SwingUtilities.getAncestorOfClass(DirectoryView.class,
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner()) == null;
    }
}
