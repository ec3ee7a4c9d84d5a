package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** Context-menu item 5: the save action of the local pane, or of the remote one. */
public class QuinaryButton extends BaseButton implements Refreshable {

    private final boolean extended;

    public QuinaryButton(ActionListener listener, FtpAppletController controller, String text, boolean extended) {
        super(listener, controller, text);
        this.extended = extended;
    }

    public void refresh() {
        if (extended) {
            controller.saveActionAlt();
        } else {
            controller.saveAction();
        }
    }
}
