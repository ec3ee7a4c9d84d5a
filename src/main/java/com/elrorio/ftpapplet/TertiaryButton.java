package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** Context-menu item 3: the update action of the local pane, or of the remote one. */
public class TertiaryButton extends BaseButton implements Refreshable {

    private final boolean extended;

    public TertiaryButton(ActionListener listener, FtpAppletController controller, String text, boolean extended) {
        super(listener, controller, text);
        this.extended = extended;
    }

    public void refresh() {
        if (extended) {
            controller.updateActionAlt();
        } else {
            controller.updateAction();
        }
    }
}
