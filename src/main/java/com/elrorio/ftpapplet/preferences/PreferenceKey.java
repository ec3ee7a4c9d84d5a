package com.elrorio.ftpapplet.preferences;

/**
 * A key of the stored preferences, or (made with the window's size and state) the window
 * geometry that AppPreferences.save stores under WIDTH, HEIGHT and EXTENDED_STATE.
 */
public class PreferenceKey {

    public static final PreferenceKey WIDTH = new PreferenceKey(0);
    public static final PreferenceKey HEIGHT = new PreferenceKey(1);
    public static final PreferenceKey EXTENDED_STATE = new PreferenceKey(2);
    public static final PreferenceKey LOOK_AND_FEEL = new PreferenceKey(3);
    public static final PreferenceKey LANGUAGE = new PreferenceKey(4);
    public static final PreferenceKey SOURCE_PATH = new PreferenceKey(5);
    public static final PreferenceKey STATE_FLAG = new PreferenceKey(6);

    // the product's key names are hidden: the keys are told apart by position
    final String name;
    int width;
    int height;
    int state;

    private PreferenceKey(int position) {
        name = String.valueOf(position);
    }

    public PreferenceKey(int width, int height, int state) {
        this(-1);
        this.width = width;
        this.height = height;
        this.state = state;
    }
}
