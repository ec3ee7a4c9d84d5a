/*
 * Shows a modal warning dialog over the controller's applet, with title and message looked up
 * through controller.getString from the two keys in the strings table.
 */
package com.elrorio.ftpapplet;

import javax.swing.JOptionPane;

public class ErrorDialogs {

    private static final String[] strings = new String[]{ // NOI18N
        decode(""), // NOI18N
        decode(""), // NOI18N
    };

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys by index modulo 5, so indexes 0, 5 and 10
        // share key 90.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The dialog is modal, so this call blocks until the user dismisses it.
     */
    public static void showError(FtpAppletController controller) {
        JOptionPane.showMessageDialog(controller.getApplet(),
                controller.getString(strings[1]),
                controller.getString(strings[0]),
                JOptionPane.WARNING_MESSAGE);

    }
}
