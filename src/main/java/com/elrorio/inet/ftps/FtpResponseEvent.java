/*
 * Carries the text of one response, set at construction, as the event that
 * FtpListener.responseReceived receives.
 */
package com.elrorio.inet.ftps;

import java.util.EventObject;

public class FtpResponseEvent extends EventObject {
    private final String response;

    public FtpResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
