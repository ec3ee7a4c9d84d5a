package com.elrorio.inet.file;

/**
 * What a remote file is opened for (the SFTP pflags bits of each).
 */
public enum OpenMode {
    READ(0x1), WRITE(0x2), APPEND(0x6);

    private final int bits;

    OpenMode(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return bits;
    }
}
