package com.elrorio.files;

public final class SizeFormat {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private SizeFormat() {
    }

    /** A byte count in the largest unit that keeps it at 1 or more, with one decimal. */
    public static String format(long bytes) {
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " " + UNITS[0] : String.format("%.1f %s", value, UNITS[unit]);
    }
}
