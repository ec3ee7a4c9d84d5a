package com.elrorio.inet.sftp;

import java.io.IOException;

/**
 * An SFTP request or session failed.
 */
public class SftpException extends IOException {

    public SftpException(String message) {
        super(message);
    }

    public SftpException(String message, Throwable cause) {
        super(message, cause);
    }
}
