package com.elrorio.files.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes messages of type M on a stream.
 */
public interface Serializer<M> {

    M read(InputStream in) throws IOException;

    void write(M message, OutputStream out) throws IOException;
}
