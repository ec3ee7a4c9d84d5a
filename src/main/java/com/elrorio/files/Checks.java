/*
 * Argument and state guards that throw unchecked exceptions: NullPointerException for null,
 * IllegalArgumentException for a false condition or an out-of-bounds number, and
 * IllegalStateException for a bad state. Many methods are aliases that delegate to checkNotNull,
 * checkArgument or checkNotLessThan, so they change together.
 */
package com.elrorio.files;

/**
 * Argument and state checks. The public flags are plain switches that other classes read and write.
 */
public final class Checks {
    public static boolean flag;
    public static boolean enabled;
    public static boolean flowFlag;
    public static boolean state;
    public static boolean debugChecks;

    private Checks() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            // Thrown with no message, so the stack trace is the only hint of which argument was
            // null.
            throw new NullPointerException();
        }
    }

    public static void notNull(Object value) {
        checkNotNull(value);
    }

    public static void requireNotNull(Object value) {
        checkNotNull(value);
    }

    public static void check(Object value) {
        checkNotNull(value);
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isTrue(boolean condition, String message) {
        checkArgument(condition, message);
    }

    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkNotLessThan(long value, long minimum, String message) {
        // The minimum is inclusive: checkNotLessThan(5, 5, m) passes, while checkNotLessThan(4, 5,
        // m) throws.
        checkArgument(value >= minimum, message);
    }

    public static void checkMin(long value, long minimum, String message) {
        checkNotLessThan(value, minimum, message);
    }

    public static void checkAtLeast(long value, long minimum, String message) {
        checkNotLessThan(value, minimum, message);
    }

    public static void atLeast(long value, long minimum, String message) {
        checkNotLessThan(value, minimum, message);
    }

    public static void checkGreaterThan(long value, long bound, String message) {
        // Strict comparison: a value equal to bound throws, for example checkGreaterThan(0, 0, m).
        checkArgument(value > bound, message);
    }

    public static void checkInRange(long value, long minimum, long maximum, String message) {
        // Both ends are inclusive.
        checkArgument(value >= minimum && value <= maximum, message);
    }

    public static void validPort(int port) {
        // Accepts 0 through 65535. The null message leaves the exception without text; for
        // example, validPort(70000) throws IllegalArgumentException with a null message.
        checkInRange(port, 0, 65535, null);
    }
}
