/*
 * Base for key exchange methods: it keeps the method name and the Transport the exchange runs
 * over. Transport.exchangeKeys calls runClient, with the configuration's host key check flag and
 * the negotiated key format, and uses the returned KeyCreator for the session id and derived keys.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;

import java.io.IOException;
import java.security.KeyPair;

/**
 * A key exchange method; subclasses have a constructor taking the {@link Transport}.
 */
public abstract class KeyExchange {
    private final String name;
    protected final Transport transport;

    protected KeyExchange(String name, Transport transport) {
        this.name = name;
        this.transport = transport;
    }

    public String getName() {
        return name;
    }

    public abstract KeyCreator runClient(boolean verifyHostKey, KeyFormat keyFormat) throws IOException;

    public abstract KeyCreator runServer(KeyPair hostKey, KeyFormat keyFormat) throws IOException;
}
