/*
 * Persists SslParameters as a properties resource through PropertiesStore. save writes provider
 * and algorithm, and adds option only when it is non-null. On load, a missing algorithm or
 * provider falls back to the current static default in SslParameters and is then trimmed, while
 * option falls back to defaultOption without trimming. isEmpty and isPresent defer to the
 * properties store.
 */
package com.elrorio.ssl;

import com.elrorio.files.disableTransferControls;
import com.elrorio.files.storage.PropertiesStore;
import com.elrorio.files.storage.Resource;
import com.elrorio.files.storage.Store;

import java.io.IOException;
import java.util.Properties;

@disableTransferControls
public class SslParametersStore implements Store<SslParameters> {
    private static final String providerKey = decode("");
    private static final String algorithmKey = decode("");
    private static final String optionKey = decode("");
    private static final String prefix = decode("");
    private final Store<Properties> store;

    // Decodes an obfuscated string constant.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int[] key = {54, 47, 41, 40, 75};
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= key[i % 5];
        return new String(chars).intern();
    }

    public SslParametersStore(Resource storage) {
        this.store = new PropertiesStore(storage);
    }

    @Override
    public boolean isEmpty() {
        return store.isEmpty();
    }

    @Override
    public boolean isPresent() {
        return store.isPresent();
    }

    @Override
    public void save(SslParameters parameters) throws IOException {
        Properties properties = new Properties();
        properties.setProperty(providerKey, parameters.provider);
        properties.setProperty(algorithmKey, parameters.algorithm);
        // A null option is left out of the file. load then turns the absent key into
        // defaultOption, which is no longer null if that public field has been changed.
        if (parameters.option != null)
            properties.setProperty(optionKey, parameters.option);

        store.save(properties);
    }

    @Override
    public SslParameters load() throws IOException {
        Properties properties = store.load();

        // trim runs after the fallback is chosen, so stored values with surrounding spaces are
        // accepted. The fallbacks are the static fields as they stand when load is called.
        String algorithm = properties.getProperty(algorithmKey, SslParameters.defaultAlgorithm).trim();
        String provider = properties.getProperty(providerKey, SslParameters.defaultProvider).trim();
        // Unlike the other two values, option is kept exactly as stored.
        String option = properties.getProperty(optionKey, SslParameters.defaultOption);

        return new SslParameters(algorithm, provider, option);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The wrapped store's own toString sits between a constant prefix and a closing brace.
        builder.append(prefix);
        builder.append(store);
        builder.append('}');
        return builder.toString();
    }
}
