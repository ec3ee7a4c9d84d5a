/*
 * Carries one command string, set once at construction, as the event that FtpListener.commandSent
 * receives.
 */
package com.elrorio.inet.ftps;

import java.util.EventObject;

public class FtpCommandEvent extends EventObject {
    private final String command;

    public FtpCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
