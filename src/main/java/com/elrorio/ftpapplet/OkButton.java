/*
 * Adds nothing to KeyedActionButton; InputForm tests for this type to tell a confirming press from
 * Cancel.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

public class OkButton extends KeyedActionButton {

    public OkButton(ActionListener actionListener, KeyListener keyListener, FtpAppletController controller, String text) {
        super(actionListener, keyListener, controller, text);
    }
}
