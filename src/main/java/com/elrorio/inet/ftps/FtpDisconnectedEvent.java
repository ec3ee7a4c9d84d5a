/*
 * Carries the host name given at construction as the event that FtpListener.disconnected receives.
 */
package com.elrorio.inet.ftps;

import java.util.EventObject;

public class FtpDisconnectedEvent extends EventObject {
    private final String host;

    public FtpDisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
