/*
 * Event with only a source, the type that FtpListener.connecting receives.
 */
package com.elrorio.inet.ftps;

import java.util.EventObject;

public class FtpConnectingEvent extends EventObject {
    public FtpConnectingEvent(Object source) {
        super(source);
    }
}
