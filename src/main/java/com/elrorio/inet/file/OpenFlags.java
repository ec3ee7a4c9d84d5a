package com.elrorio.inet.file;

/**
 * Whether opening a remote file creates or truncates it (the SFTP pflags bits of each).
 */
public enum OpenFlags {
    NONE(0), CREATE(0x8), CREATE_TRUNCATE(0x18);

    private final int bits;

    OpenFlags(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return bits;
    }
}
