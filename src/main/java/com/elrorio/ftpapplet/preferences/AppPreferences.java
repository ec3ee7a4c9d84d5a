package com.elrorio.ftpapplet.preferences;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The user's preferences (window geometry, look and feel, language, last source path,
 * a state flag), kept in java.util.prefs.
 */
public class AppPreferences {

    private static final Preferences store = Preferences.userNodeForPackage(AppPreferences.class);

    public static void load() {
        try {
            store.sync();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    public static String get(PreferenceKey key) {
        return store.get(key.name, null);
    }

    public static void store(PreferenceKey key, String value) {
        store.put(key.name, value);
        flush();
    }

    /** Stores the first text when the flag is set, else the second. */
    public static void storeFlag(boolean flag, String whenSet, String whenClear, PreferenceKey key) {
        store(key, flag ? whenSet : whenClear);
    }

    /** Stores the window geometry given as a PreferenceKey(width, height, state). */
    public static void save(PreferenceKey geometry) {
        store.put(PreferenceKey.WIDTH.name, String.valueOf(geometry.width));
        store.put(PreferenceKey.HEIGHT.name, String.valueOf(geometry.height));
        store.put(PreferenceKey.EXTENDED_STATE.name, String.valueOf(geometry.state));
        flush();
    }

    private static void flush() {
        try {
            store.flush();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }
}
