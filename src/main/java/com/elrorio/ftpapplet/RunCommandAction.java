/*
 * A button whose refresh runs the controller's command, storing the given controller in the
 * inherited controller field.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class RunCommandAction extends BaseButton implements Refreshable {

    public RunCommandAction(ActionListener listener,
            FtpAppletController controller, String actionCommand) {
        super(listener,
                controller,
                actionCommand);

        this.controller = controller;

    }

    public void refresh() {
        controller.runCommand();

    }
}
