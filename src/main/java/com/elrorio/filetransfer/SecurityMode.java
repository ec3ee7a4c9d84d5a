package com.elrorio.filetransfer;

/**
 * The security modes of the standard protocol, as the site's settings form offers them. The channel type says
 * how the engine's connections run: 0 plain, 1 TLS from the first byte, 2 TLS after a START_TLS request
 * (com.elrorio.inet.transfer).
 */
public enum SecurityMode {
    KILOBYTE(0), KILOBYTE_SUFFIX(1), MEGABYTE(2);

    public static final SecurityMode NONE = KILOBYTE;

    public final int channelType;

    SecurityMode(int channelType) {
        this.channelType = channelType;
    }

    public static SecurityMode[] getAll() {
        return values();
    }

    // A name that is no mode's (as an empty setting) gives NONE.
    public static SecurityMode forName(String name) {
        for (SecurityMode mode : values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return NONE;
    }

    public static SecurityMode fromValue(String value) {
        return forName(value);
    }
}
