package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** Context-menu item 3: the rename action of the local pane, or of the remote one. */
public class RenameMenuItem extends BaseButton implements Refreshable {

    private final boolean extended;

    public RenameMenuItem(ActionListener listener, FtpAppletController controller, String text, boolean extended) {
        super(listener, controller, text);
        this.extended = extended;
    }

    public void refresh() {
        if (extended) {
            controller.renameActionAlt();
        } else {
            controller.renameAction();
        }
    }
}
