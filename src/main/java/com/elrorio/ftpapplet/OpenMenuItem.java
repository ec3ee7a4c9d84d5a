/*
 * Menu item whose refresh asks the controller to redraw the view, using the quiet variant when
 * built with silent set to true.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class OpenMenuItem extends BaseButton implements Refreshable
{
    boolean silent = false;

    public OpenMenuItem(ActionListener al, FtpAppletController controller, String s, boolean silent)
    {
        super(al, controller, s);
        this.silent = silent;
        this.controller = controller;
    }

    public void refresh()
    {
        if (!silent)
            controller.refreshView();
        else
            controller.refreshViewQuietly();
    }
}
