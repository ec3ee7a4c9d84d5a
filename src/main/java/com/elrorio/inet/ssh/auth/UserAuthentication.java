/*
 * Runs SSH user authentication over a Transport. authenticate first requests the ssh-userauth
 * service, then tries the key pair and, if that fails, the password. Each attempt is one request:
 * request builds the common fields and send transmits it. send then reads replies, skipping
 * banners, until it sees success, failure or a type above the banner number. A failure's list of
 * remaining methods is saved in methodsLeft, which the final AuthenticationException carries.
 */
package com.elrorio.inet.ssh.auth;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;

import java.io.IOException;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;

/**
 * The client side of SSH user authentication (RFC 4252): public key first, then password.
 */
public class UserAuthentication {
    /**
     * User-authentication message numbers; any type above BANNER is treated by send as a
     * method-specific answer that ends the attempt.
     */
    private static final int REQUEST = 50, FAILURE = 51, SUCCESS = 52, BANNER = 53;
    private static final String SERVICE = "ssh-connection";

    private final Transport transport;
    private final String user;
    /**
     * Stays empty until a FAILURE arrives; then holds the comma-separated method list from the
     * latest failure.
     */
    private String methodsLeft = "";

    public UserAuthentication(Transport transport, String user) {
        this.transport = transport;
        this.user = user;
    }

    /**
     * @param keyPair  the user's key pair, or null
     * @param password the password, or null
     * @throws AuthenticationException if the server accepts neither
     */
    public void authenticate(KeyPair keyPair, String password) throws IOException {
        // The service must be granted before any authentication request, so this runs once per
        // authenticate call, ahead of both attempts.
        transport.requestService("ssh-userauth");
        if (keyPair != null && authenticate(keyPair)) {
            return;
        }
        if (password != null && authenticate(password)) {
            return;
        }
        throw new AuthenticationException(methodsLeft);
    }

    private boolean authenticate(String password) throws IOException {
        SshWriter w = request("password");
        // false means this is not a password change, only a login with the given password.
        w.writeBoolean(false);
        w.writeString(password);
        return send(w);
    }

    private boolean authenticate(KeyPair keyPair) throws IOException {
        // Any public key that is not RSA is formatted with DSSKeyFormat.
        boolean rsa = keyPair.getPublic() instanceof RSAPublicKey;
        KeyFormat format = rsa ? new RSAKeyFormat() : new DSSKeyFormat();
        byte[] blob = format.format(keyPair.getPublic());
        SshWriter w = request("publickey");
        // true means the request carries a signature, so the key is offered and proven in one
        // round trip.
        w.writeBoolean(true);
        w.writeString(format.getSignatureName());
        w.writeString(blob);
        // the signature covers the session id and the request so far (RFC 4252 section 7)
        SshWriter signed = new SshWriter();
        signed.writeString(transport.getSessionId());
        signed.write(REQUEST);
        // The request fields built so far follow the session id and message number in the signed
        // data; the signature itself is then appended to w, outside that data.
        w.writeTo(signed);
        w.writeString(format.sign(signed.toByteArray(), keyPair.getPrivate()));
        return send(w);
    }

    private SshWriter request(String method) throws IOException {
        SshWriter w = new SshWriter();
        w.writeString(user);
        w.writeString(SERVICE);
        w.writeString(method);
        return w;
    }

    private boolean send(SshWriter request) throws IOException {
        transport.sendMessage(new SshMsgUnknown(REQUEST, request.toByteArray()));
        while (true) {
            Message m = transport.receiveMessage();
            if (m.getType() == SUCCESS) {
                return true;
            } else if (m.getType() == FAILURE) {
                // The failure payload starts with the list of methods that may continue; the
                // fields after it are not read.
                methodsLeft = new SshReader(((SshMsgUnknown) m).getData()).readString();
                return false;
            } else if (m.getType() > BANNER) {
                // a password change request or a key that is not taken
                return false;
            } else if (m.getType() != BANNER) {
                // Any type below BANNER other than SUCCESS and FAILURE is unexpected here, so
                // authentication aborts with the type number as the message.
                throw new TransportException(String.valueOf(m.getType()));
            }
        }
    }
}
