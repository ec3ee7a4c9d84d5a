/*
 * Event with only a source, the type that FtpListener.listing receives.
 */
package com.elrorio.inet.ftps;

import java.util.EventObject;

public class FtpListingEvent extends EventObject {
    public FtpListingEvent(Object source) {
        super(source);
    }
}
