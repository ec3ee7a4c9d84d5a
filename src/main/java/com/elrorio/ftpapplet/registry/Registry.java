package com.elrorio.ftpapplet.registry;

import com.elrorio.ftpapplet.ConnectTask;
import com.elrorio.ftpapplet.transfer.AppState;

/**
 * The program's run state: whether a session is open (closed on exit), whether the start
 * connects to the chosen site, and the state flag the open-a-location window stores.
 */
public class Registry {

    public static boolean connected;
    public static boolean connectOnStart;
    public static boolean active = true;

    /** Connects to the chosen site at the start. */
    public static void connect() {
        new ConnectTask(AppState.controller).start();
    }

    public static void disconnect() {
        AppState.controller.disconnect();
        connected = false;
    }
}
