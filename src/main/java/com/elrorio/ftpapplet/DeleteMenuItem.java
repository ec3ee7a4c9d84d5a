package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * A BaseButton extension to handle button clicks.
 * Depending on invert, runs a certain action in the controller according to flag condition.
 *
 * @see BaseButton
 */

public class DeleteMenuItem extends BaseButton implements Refreshable
{
    boolean invertFlag = false;

    public DeleteMenuItem(ActionListener listener, FtpAppletController controller, String title, boolean invert)
    {
        super(listener, controller, title);

        invertFlag = invert;
        this.controller = controller;
    }

    /**
     *  Execute the configured handler action, according to the invert flag.
     */
    public void refresh()
    {
        if (!invertFlag)
        {
            controller.deleteAction();
        }
        else
        {
            controller.deleteActionAlt();
        }
    }
}
