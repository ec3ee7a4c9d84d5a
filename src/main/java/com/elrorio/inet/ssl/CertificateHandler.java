package com.elrorio.inet.ssl;

import javax.net.ssl.SSLSession;

/**
 * Decides whether the certificate of a TLS session is trusted: a session
 * first goes through <tt>checkSession</tt>, then <tt>isTrusted</tt> gives the
 * answer.
 */
public interface CertificateHandler {
    void checkSession(SSLSession session);

    boolean isTrusted();
}
