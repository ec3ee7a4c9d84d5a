package com.elrorio.files.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A place where a store keeps its bytes.
 */
public interface Resource {

    boolean exists();

    long length();

    InputStream openInput() throws IOException;

    OutputStream openOutput() throws IOException;
}
