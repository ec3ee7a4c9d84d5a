/*
 * A button that closes the session and then disables itself; it registers with the controller,
 * whose setDisconnectEnabled can turn it on again.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import com.elrorio.ftpapplet.registry.Registry;

/** Closes the session. */
public class DisconnectButton extends ThemedButton implements Refreshable {

    public DisconnectButton(ActionListener listener, FtpAppletController controller, String text) {
        super(listener, controller, text);
        controller.registerDisconnectButton(this);
    }

    public void refresh() {
        config.disconnect();
        Registry.connected = false;
        setEnabled(false);
    }
}
