/*
 * A BaseButton made from the given listener, controller and text, whose refresh hook calls the
 * controller's closeAction.
 */
package com.elrorio.ftpapplet.widgets;

import java.awt.event.ActionListener;

import com.elrorio.ftpapplet.BaseButton;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.Refreshable;

/** Context-menu item 8 (local pane only): the close action. */
public class OctonaryButton extends BaseButton implements Refreshable {

    public OctonaryButton(ActionListener listener, FtpAppletController controller, String text) {
        super(listener, controller, text);
    }

    public void refresh() {
        controller.closeAction();
    }
}
