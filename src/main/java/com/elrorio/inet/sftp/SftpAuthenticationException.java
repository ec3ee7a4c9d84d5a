package com.elrorio.inet.sftp;

/**
 * The server refused the login.
 */
public class SftpAuthenticationException extends SftpException {

    public SftpAuthenticationException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
