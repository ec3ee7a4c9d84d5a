package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.registry.Registry;

/** Connects to the chosen site away from the event thread, then lists the remote folder. */
public class ConnectTask extends Thread {

    private final FtpAppletController controller;

    public ConnectTask(FtpAppletController controller) {
        this.controller = controller;
    }

    public void run() {
        try {
            controller.connect();
            Registry.connected = true;
            controller.setDisconnectEnabled(true);
            controller.refreshRemoteView();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorDialogs.showError(controller);
        }
    }
}
