/*
 * Keeps one value of type T and reads it back.
 */
package com.elrorio.files.storage;

import java.io.IOException;

public interface Store<T> {

    boolean isEmpty();

    boolean isPresent();

    void save(T value) throws IOException;

    T load() throws IOException;
}
