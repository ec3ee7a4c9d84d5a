/*
 * Menu item whose refresh asks the controller to reconnect; the constructor stores the controller
 * in the inherited context field again.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ReconnectMenuItem extends BaseButton implements Refreshable{

    public ReconnectMenuItem(ActionListener listener, FtpAppletController context, String name){
        super(listener, context, name);
        this.context = context;
    }


    public void refresh(){
        context.reconnect();
    }

    
}
