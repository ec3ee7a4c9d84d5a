package com.elrorio.files.security;

import com.elrorio.files.StringUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public final class KeyStores {

    private KeyStores() {
    }

    /** A new, empty key store of the type (from the provider, when one is named), opened with the password. */
    public static KeyStore create(String type, String password, String provider)
            throws GeneralSecurityException, IOException {
        KeyStore store = StringUtil.hasText(provider) ? KeyStore.getInstance(type, provider) : KeyStore.getInstance(type);
        store.load(null, password.toCharArray());
        return store;
    }
}
