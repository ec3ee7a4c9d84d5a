/*
 * Runs keytool from the running JVM's java.home as a child process. It writes the store file with
 * alias test, subject CN=localhost and a two-day validity, then loads that file back with
 * PASSWORD, which keytool also uses for the key in a PKCS12 store.
 */
package com.elrorio.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * Makes a PKCS12 key store with one self-signed RSA certificate for the TLS tests (by the JDK's keytool).
 */
public class TestKeys {
    public static final String PASSWORD = "secret";

    public static KeyStore create(File file) throws Exception {
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
                "-alias", "test").redirectErrorStream(true).start();
        // Drains the merged output so that the child cannot block on a full pipe before waitFor.
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            // Any nonzero exit fails, with the file path as the only message.
            throw new IllegalStateException(file.getPath());
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        return keyStore;
    }
}
