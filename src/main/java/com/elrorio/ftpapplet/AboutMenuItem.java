/*
 * Menu item whose refresh opens a new AboutDialog, titled with the item's text, each time it is
 * called. The dialog's owner is the controller's owner frame when that is a JFrame, otherwise
 * none.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.JFrame;

/** Help menu: opens the About dialog. */
public class AboutMenuItem extends BaseButton implements Refreshable {

    public AboutMenuItem(ActionListener listener, FtpAppletController controller, String text) {
        super(listener, controller, text);
    }

    public void refresh() {
        Object owner = controller.getOwnerFrame();
        new AboutDialog(controller, owner instanceof JFrame ? (JFrame) owner : null, getText()).setVisible(true);
    }
}
