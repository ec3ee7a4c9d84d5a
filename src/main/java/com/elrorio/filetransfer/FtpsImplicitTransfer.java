package com.elrorio.filetransfer;

/**
 * FTP over TLS from the first byte (implicit).
 */
public class FtpsImplicitTransfer extends FtpsTransfer {
    public FtpsImplicitTransfer(String host, String username, String password, int port) {
        super(host, username, password, port);
        implicit = true;
    }
}
