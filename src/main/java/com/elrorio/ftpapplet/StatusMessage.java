/*
 * A mutable pair of an enabled flag and a message, set together by the constructor and changed
 * separately through the setters.
 */
package com.elrorio.ftpapplet;

public class StatusMessage {

    private boolean enabled = false;
    private String message = null;

    public StatusMessage(boolean enabled, String message) {

        this.enabled = enabled;
        this.message = message;
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
    }

    public boolean isEnabled() {

        return (enabled);
    }

    public void setMessage(String message) {

        this.message = message;
    }

    public String getMessage() {

        return (message);
    }
}
