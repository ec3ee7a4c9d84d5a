package com.elrorio.ftpapplet;

/**
 * Interface for listening to a users decision on a host key.
 */
public interface HostKeyDecisionListener {

    /**
     * This method is invoked if the user chooses to accept the fingerprint and
     * save it for later sessions.
     * @param source The component that fired the event.
     */
    public void acceptAndSave(HostKeyPrompt source);

    /**
     * This method is invoked if the user chooses to accept the fingerprint for
     * the current session only.
     * @param source The component that fired the event.
     */
    public void acceptOnce(HostKeyPrompt source);

    /**
     * This method is invoked if the user chooses to reject the fingerprint.
     * @param source The component that fired the event.
     */
    public void reject(HostKeyPrompt source);
}
