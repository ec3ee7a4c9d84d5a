/*
 * Builds SSLContext instances from key material and an SslParameters object, which names the
 * provider and the algorithm used for the key and trust manager factories. A shared
 * defaultParameters can be replaced by loading a parameters file. Load failures are logged and the
 * previous defaults kept. One entry point puts a private key, its chain and optional trusted
 * certificates into a fresh key store. The key-store variant then builds key managers and, unless
 * trustAll is set, trust managers from that same store.
 */
package com.elrorio.ssl;

import com.elrorio.files.security.KeyStores;
import com.elrorio.files.storage.FileResource;

import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslContextFactory {
    /**
     * Starts as SslParameters.createDefault(). load replaces it only when the store reports the
     * file present and loading succeeds.
     */
    public static SslParameters defaultParameters = SslParameters.createDefault();

    /**
     * One shared array, used instead of factory-built trust managers whenever trustAll is true.
     */
    private static final TrustManager[] trustManagers = new TrustManager[]{new TrustAllManager()};
    /**
     * Constants looked up by index: 0 is the key alias, 1 the log message, 2 the logger name, and
     * 3 the key store type passed to KeyStores.create.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Decodes an obfuscated string constant.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int[] key = {11, 80, 37, 15, 15};
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= key[i % 5];
        return new String(chars).intern();
    }

    public static void load(String file) {
        load(new File(file));
    }

    public static void load(File file) {
        try {
            SslParametersStore store = new SslParametersStore(new FileResource(file));
            // A missing file leaves the current defaults in place. Any exception while loading is
            // logged at WARNING and also leaves them unchanged.
            if (store.isPresent())
                defaultParameters = store.load();
        } catch (Exception e) {
            Logger.getLogger(strings[2]).log(Level.WARNING, strings[1], e);
        }
    }

    public static SSLContext createSslContext(String protocol, PrivateKey privateKey, Certificate[] certificateChain, Certificate[] trustedCerts, SslParameters parameters, boolean trustAll) throws SslContextException {
        try {
            KeyStore keyStore = createKeyStore(strings[0], privateKey, certificateChain, trustedCerts, parameters.option);
            // The key entry was stored with an empty password, so the key managers are opened with
            // an empty password as well.
            return createSslContext(protocol, keyStore, "", parameters, trustAll);
        } catch (SslContextException e) {
            // An SslContextException from the inner call passes through as is rather than being
            // wrapped twice.
            throw e;
        } catch (Exception e) {
            throw new SslContextException(e);
        }
    }

    public static SSLContext createSslContext(String protocol, KeyStore keyStore, String keyStorePassword, SslParameters parameters, boolean trustAll) throws SslContextException {
        try {
            KeyManagerFactory keyManagerFactory = parameters.createKeyManagerFactory();
            // A null password is treated as an empty one.
            char[] password = keyStorePassword == null ? new char[0] : keyStorePassword.toCharArray();
            keyManagerFactory.init(keyStore, password);

            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            TrustManager[] trustManagers = SslContextFactory.trustManagers;
            if (!trustAll) {
                TrustManagerFactory trustManagerFactory = parameters.createTrustManagerFactory();
                // With trustAll false, the trust managers come from the same key store, so the
                // certificate entries added by createKeyStore serve as the trust anchors.
                trustManagerFactory.init(keyStore);
                trustManagers = trustManagerFactory.getTrustManagers();
            }

            SSLContext sslContext = parameters.createSslContext(protocol);
            // A new SecureRandom is created for every context.
            sslContext.init(keyManagers, trustManagers, new SecureRandom());

            return sslContext;
        } catch (Exception e) {
            throw new SslContextException(e);
        }
    }

    private static KeyStore createKeyStore(String alias, PrivateKey privateKey, Certificate[] certificateChain, Certificate[] trustedCerts, String option) throws Exception {
        KeyStore keyStore = KeyStores.create(strings[3], "", option);
        keyStore.setKeyEntry(alias, privateKey, new char[0], certificateChain);

        // Trusted certificates get aliases from their array index, e.g. three certificates are
        // stored as 0, 1 and 2. A null array adds none.
        for (int i = 0; trustedCerts != null && i < trustedCerts.length; i++)
            keyStore.setCertificateEntry(Integer.toString(i), trustedCerts[i]);

        return keyStore;
    }
}
