/*
 * Menu item that owns one ConnectionWindow, built once in the constructor; refresh places it
 * relative to the controller's location anchor and shows it, and both getters return that same
 * window.
 */
package com.elrorio.ftpapplet;

import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

public class GotoMenuItem extends BaseButton implements Refreshable {

    private ConnectionWindow window = null;

    public GotoMenuItem(ActionListener listener, FtpAppletController context, String name){
        super(listener, context, name);
        Container owner = this.context.getOwnerWindow();
        boolean skipValidations = FtpAppletController.flag;
        // The window gets the owner frame only when the controller's static flag is false and the
        // owner is a JFrame; otherwise it is built with no owner.
        if (!skipValidations && (owner instanceof JFrame)) {
        	window = new ConnectionWindow(this.context, (JFrame) this.context.getOwnerWindow());
        }
        else
        {
        	window = new ConnectionWindow(this.context, null);
        }
    }

    public ConnectionWindow getHistory() {
        return window;
    }

    public ConnectionWindow getWindow() {
        return window;
    }

    public void refresh(){
        window.setLocationRelativeTo(context.getLocationAnchor());
        window.setVisible(true);
    }
}
