/*
 * A button that, when refreshed, opens a link in the system's default browser through
 * java.awt.Desktop. The link is the document URL of the inherited context when that is non-null;
 * otherwise it is built from the two entries of the strings table. Any exception along the way is
 * caught and printed rather than passed to the caller.
 */
package com.elrorio.ftpapplet;

import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.net.URI;

public class BrowseUriAction extends BaseButton implements Refreshable {

    private static final String[] strings = new String[]{
        decode(""), // NOI18N
        decode(""), // NOI18N
    };

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so indexes 0
        // and 5 both use 11 and index 6 uses 86; applying the same keys again gives back the
        // input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public BrowseUriAction(ActionListener listener, FtpAppletController controller, String actionCommand) {
        super(listener, controller, actionCommand);
    }

    public void refresh() {
        try {
            // the controller's help page, else the hidden default (its split throws, and nothing opens)
            String link = context.getDocumentUrl() != null ? context.getDocumentUrl() : strings[0] + strings[1].split(" ")[1].substring(0, 3);

            // getDesktop throws when desktop browsing is unsupported on this platform, and URI
            // parsing throws on bad syntax; the catch below handles both.
            Desktop.getDesktop().browse(new URI(link));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
