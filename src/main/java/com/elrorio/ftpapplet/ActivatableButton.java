/*
 * A ThemedButton that also implements Refreshable; a refresh call is passed straight to
 * config.runButtonAction().
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ActivatableButton extends ThemedButton implements Refreshable
{
    public ActivatableButton(ActionListener listener, FtpAppletController controller, String text)
    {
        super(listener, controller, text);
    }

    public void refresh()
    {
        config.runButtonAction();
    }
}
