package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.registry.Registry;

/**
 * Helper class to run startup work of the applet in a separate thread.
 *
 * @see Thread
 * @see TempFileCleaner#deleteAll
 */
class StartupThread extends Thread {
    final FtpApplet applet;

    StartupThread(FtpApplet applet) {
        super();
        this.applet = applet;
    }

    @Override
    public void run() {
        TempFileCleaner.deleteAll();
        if (Registry.connectOnStart) {
            Registry.connect();
        }
    }
}
