/*
 * Menu action that starts a ConnectTask thread, so connecting and listing the remote folder run
 * off the event thread.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** Connects to the chosen site. */
public class ConnectButton extends ThemedButton implements Refreshable {

    public ConnectButton(ActionListener listener, FtpAppletController controller, String text) {
        super(listener, controller, text);
    }

    public void refresh() {
        new ConnectTask(config).start();
    }
}
