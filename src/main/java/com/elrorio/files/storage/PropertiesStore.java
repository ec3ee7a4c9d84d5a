/*
 * Keeps Properties in a Resource: save writes them in the Properties text format, replacing the
 * content, and load reads them into a fresh object.
 */
package com.elrorio.files.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps Properties in a Resource.
 */
public class PropertiesStore implements Store<Properties> {

    private final Resource resource;

    public PropertiesStore(Resource resource) {
        this.resource = resource;
    }

    public boolean isEmpty() {
        // A missing resource or one of zero bytes counts as empty; isPresent alone is true for an
        // existing empty file.
        return !isPresent() || resource.length() == 0;
    }

    public boolean isPresent() {
        return resource.exists();
    }

    public void save(Properties value) throws IOException {
        try (OutputStream out = resource.openOutput()) {
            value.store(out, null);
        }
    }

    public Properties load() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = resource.openInput()) {
            properties.load(in);
        }
        return properties;
    }

    @Override
    public String toString() {
        return String.valueOf(resource);
    }
}
