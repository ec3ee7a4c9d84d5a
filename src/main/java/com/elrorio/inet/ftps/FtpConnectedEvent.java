/*
 * Carries the host name given at construction as the event that FtpListener.connected receives.
 */
package com.elrorio.inet.ftps;

import java.util.EventObject;

public class FtpConnectedEvent extends EventObject {
    private final String host;

    public FtpConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
