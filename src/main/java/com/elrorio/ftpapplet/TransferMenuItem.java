package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * A BaseButton extension to handle button clicks.
 * Depending on invert, runs a certain action in the controller according to flag condition.
 *
 * @see BaseButton
 */

public class TransferMenuItem extends BaseButton implements Refreshable
{
    boolean invertFlag = false;

    public TransferMenuItem(ActionListener listener, FtpAppletController controller, String title, boolean invert)
    {
        super(listener, controller, title);

        invertFlag = invert;
    }

    /**
     *  Execute the configured handler action, according to the invert flag.
     */
    public void refresh()
    {
        if (!invertFlag)
        {
            controller.primaryAction();
        }
        else
        {
            controller.primaryActionAlt();
        }
    }
}
