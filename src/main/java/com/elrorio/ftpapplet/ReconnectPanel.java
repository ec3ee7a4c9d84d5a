package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ReconnectPanel extends BaseButton implements Refreshable{

    public ReconnectPanel(ActionListener listener, FtpAppletController context, String name){
        super(listener, context, name);
        this.context = context;
    }


    public void refresh(){
        context.reconnect();
    }

    
}
