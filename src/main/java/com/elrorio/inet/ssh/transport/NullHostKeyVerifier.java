/*
 * Implements HostKeyVerifier with an empty verify, so no host key is ever rejected.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.net.InetAddress;

/**
 * Trusts every host key.
 */
public class NullHostKeyVerifier implements HostKeyVerifier {
    public void verify(InetAddress address, byte[] hostKey) {
    }
}
