package com.elrorio.files.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savesAndLoadsInANewFolder() throws Exception {
        PropertiesStore store = new PropertiesStore(new FileResource(new File(tmp.getRoot(), "d/ssl.properties")));
        assertFalse(store.isPresent());
        assertTrue(store.isEmpty());
        Properties p = new Properties();
        p.setProperty("k", "v = 1");
        store.save(p);
        assertTrue(store.isPresent());
        assertFalse(store.isEmpty());
        assertEquals("v = 1", store.load().getProperty("k"));
    }
}
