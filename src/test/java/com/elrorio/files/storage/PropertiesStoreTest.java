/*
 * Tests that PropertiesStore reports whether its file exists and is empty and saves and loads
 * properties, and that SslParametersStore saves default SSL parameters and reads them back.
 */
package com.elrorio.files.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.ssl.SslParameters;
import com.elrorio.ssl.SslParametersStore;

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
        // The folder "d" does not exist yet, so save must create it before writing the file.
        PropertiesStore store = new PropertiesStore(new FileResource(new File(tmp.getRoot(), "d/ssl.properties")));
        // Before the first save the store has no file and counts as empty.
        assertFalse(store.isPresent());
        assertTrue(store.isEmpty());
        Properties p = new Properties();
        // The value holds an equals sign and spaces, so it must be escaped on save and read back
        // exactly.
        p.setProperty("k", "v = 1");
        store.save(p);
        assertTrue(store.isPresent());
        assertFalse(store.isEmpty());
        assertEquals("v = 1", store.load().getProperty("k"));
    }

    /** The SSL parameters of the JSSE defaults, whose option is null, are saved and read back. */
    @Test
    public void sslParametersWithoutAnOptionAreSaved() throws Exception {
        // The file sits directly in the temporary folder, so no parent folder needs to be created
        // here.
        SslParametersStore store = new SslParametersStore(new FileResource(new File(tmp.getRoot(), "ssl.properties")));
        store.save(SslParameters.createDefault());
        // Only the algorithm is compared between the saved defaults and a freshly created set.
        assertEquals(SslParameters.createDefault().algorithm, store.load().algorithm);
    }
}
