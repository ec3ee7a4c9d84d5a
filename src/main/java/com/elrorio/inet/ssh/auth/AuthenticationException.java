package com.elrorio.inet.ssh.auth;

import java.io.IOException;

/**
 * The server accepted none of the user's credentials.
 */
public class AuthenticationException extends IOException {
    public AuthenticationException(String methodsLeft) {
        super(methodsLeft);
    }
}
