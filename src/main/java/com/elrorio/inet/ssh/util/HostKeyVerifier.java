package com.elrorio.inet.ssh.util;

import java.net.InetAddress;

/**
 * Decides whether the host key a server shows may be trusted.
 */
public interface HostKeyVerifier {
    /**
     * @param hostKey the server's public host key blob (RFC 4253 section 6.6)
     * @throws VerificationException if the key is not trusted
     */
    void verify(InetAddress address, byte[] hostKey) throws VerificationException;

    class VerificationException extends Exception {
        public VerificationException() {
            super();
        }
    }
}
