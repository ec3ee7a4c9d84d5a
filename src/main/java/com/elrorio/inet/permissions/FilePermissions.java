package com.elrorio.inet.permissions;

/**
 * Unix permission bits of a file: owner, group and others.
 */
public class FilePermissions {

    private final int mode;

    public FilePermissions(int mode) {
        this.mode = mode;
    }

    public Access getUserPermissions() {
        return new Access(mode >> 6);
    }

    /** The read, write and execute bits of one class of users. */
    public static class Access {

        private final int bits;

        Access(int bits) {
            this.bits = bits;
        }

        public boolean canRead() {
            return (bits & 4) != 0;
        }

        public boolean canWrite() {
            return (bits & 2) != 0;
        }
    }
}
