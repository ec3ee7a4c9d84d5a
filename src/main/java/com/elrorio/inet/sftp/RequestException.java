package com.elrorio.inet.sftp;

/**
 * The server answered a request with an error status or with a packet of the wrong kind.
 */
public class RequestException extends SftpException {

    private final SftpPacket response;

    public RequestException(String message, SftpPacket request, SftpPacket response) {
        super(message);
        this.response = response;
    }

    public SftpPacket getResponse() {
        return response;
    }
}
