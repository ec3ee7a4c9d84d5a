package com.elrorio.files;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing and exception helpers for sockets and streams.
 */
public final class SocketUtil {

    private SocketUtil() {
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // ignored: the resource is gone either way
        }
    }

    public static IOException toIOException(Exception e) {
        return e instanceof IOException ? (IOException) e : new IOException(e);
    }
}
