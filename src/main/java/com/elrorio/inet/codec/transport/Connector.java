package com.elrorio.inet.codec.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way byte channel (the SFTP subsystem of an SSH session channel).
 */
public interface Connector {
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    void close() throws IOException;
}
