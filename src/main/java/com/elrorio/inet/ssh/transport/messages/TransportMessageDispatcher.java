/*
 * Callbacks that a TransportDispatchable's accept calls; a true result makes receiveMessage drop
 * the message and read on.
 */
package com.elrorio.inet.ssh.transport.messages;

public interface TransportMessageDispatcher {
    boolean onSshMsgIgnore(SshMsgIgnore message);

    boolean onSshMsgUnknown(SshMsgUnknown message);
}
