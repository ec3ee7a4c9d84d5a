/*
 * Holds the settings an SFTP session reads: one SSH configuration made with this object, the
 * charset for names, and whether to wait for a reply to the subsystem start request.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.SshConfiguration;

import java.nio.charset.StandardCharsets;

/**
 * Settings of an SFTP session: its SSH configuration, the charset of names, and the subsystem request.
 */
public class SftpConfiguration {

    /**
     * Created once and returned by the getter, so changes made through it stay on this
     * configuration.
     */
    private final SshConfiguration sshConfiguration = new SshConfiguration();
    /**
     * Starts as true until a caller turns it off.
     */
    private boolean startSubsystemReplyNeeded = true;
    private boolean useAdaptiveConnection;

    public SshConfiguration getSshConfiguration() {
        return sshConfiguration;
    }

    /**
     * Always the UTF-8 name, since no setter exists.
     */
    public String getCharset() {
        return StandardCharsets.UTF_8.name();
    }

    public boolean isStartSubsystemReplyNeeded() {
        return startSubsystemReplyNeeded;
    }

    public void setStartSubsystemReplyNeeded(boolean startSubsystemReplyNeeded) {
        this.startSubsystemReplyNeeded = startSubsystemReplyNeeded;
    }

    public void setUseAdaptiveConnection(boolean useAdaptiveConnection) {
        this.useAdaptiveConnection = useAdaptiveConnection;
    }
}
