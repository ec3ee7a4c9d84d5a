package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** Context-menu item 5: the new folder action of the local pane, or of the remote one. */
public class NewFolderMenuItem extends BaseButton implements Refreshable {

    private final boolean extended;

    public NewFolderMenuItem(ActionListener listener, FtpAppletController controller, String text, boolean extended) {
        super(listener, controller, text);
        this.extended = extended;
    }

    public void refresh() {
        if (extended) {
            controller.newFolderActionAlt();
        } else {
            controller.newFolderAction();
        }
    }
}
