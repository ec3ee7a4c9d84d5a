/*
 * Tracks two static counters of outstanding work, primary and secondary, and reacts once both fall
 * back to zero. Callers raise a counter with addPrimary or addSecondary and lower it by one per
 * releasePrimary or releaseSecondary call. The release that leaves both at zero calls finish,
 * which shows an information dialog if the controller has notification enabled and showDialogs is
 * set, then resets ViewModeHolder. Each counter change is printed to standard output after a label
 * from the strings table.
 */
package com.elrorio.ftpapplet;

import javax.swing.JOptionPane;

public class BusyDialogs {

    private static final String[] strings = new String[]{ // NOI18N
        decode(""), // NOI18N
        decode(""), // NOI18N
        decode(""), // NOI18N
        decode(""), // NOI18N
    };
    /**
     * Shared by all callers through static state; the synchronized methods serialize updates on
     * the class lock.
     */
    private static int primaryCount = 0;
    private static int secondaryCount = 0;
    private static boolean showDialogs = true;

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Any add that leaves the count positive turns dialogs back on, undoing an earlier
     * setShowDialogs(false); a negative number lowers the count without ever calling finish.
     */
    public static synchronized void addPrimary(int number) {
        primaryCount += number;
        if (primaryCount > 0) {
            setShowDialogs(true);
        }

        System.out.println(strings[1] + primaryCount);
    }

    public static synchronized void addSecondary(int number) {
        secondaryCount += number;
        if (secondaryCount > 0) {
            setShowDialogs(true);
        }

        System.out.println(strings[0] + secondaryCount);
    }

    /**
     * Lowers the count by exactly one, so primary 1 and secondary 0 becomes 0 and 0 and finish
     * runs; a count already at 0 goes to -1 and finish does not run.
     */
    public static synchronized void releasePrimary(FtpAppletController controller) {
        primaryCount--;
        System.out.println(strings[1] + primaryCount);

        if (primaryCount == 0 && secondaryCount == 0) {
            finish(controller);
        }
    }

    public static synchronized void releaseSecondary(FtpAppletController controller) {
        secondaryCount--;
        System.out.println(strings[0] + secondaryCount);

        if (primaryCount == 0 && secondaryCount == 0) {
            finish(controller);
        }
    }

    public static synchronized void setShowDialogs(boolean show) {
        showDialogs = show;
    }

    /**
     * Not synchronized itself, but when reached from a release method the class lock is still
     * held, so the modal dialog holds off other counter updates until it is dismissed.
     */
    public static void finish(FtpAppletController controller) {
        if (controller.isNotifyEnabled() && showDialogs) {
            JOptionPane.showMessageDialog(controller.getApplet(),
                    controller.getString(strings[3]),
                    controller.getString(strings[2]),
                    JOptionPane.INFORMATION_MESSAGE);
        }

        // Runs whether or not the dialog was shown.
        ViewModeHolder.reset();
    }
}
