/*
 * A themed button that, when refreshed, asks the applet's browser context to show a page. The
 * address is the config's document URL, or, when that is null, one entry of the strings table
 * followed by the first three characters of the second word of another. strings[0] is passed to
 * showDocument as the target frame. Malformed URLs and runtime exceptions are printed instead of
 * passed on, including a failed cast of the applet to JApplet.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;

public class ShowDocumentAction extends ThemedButton implements Refreshable {

    private static final String[] strings = new String[]{ // NOI18N
        decode(""), // NOI18N
        decode(""), // NOI18N
        decode(""), // NOI18N
    };

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys by index modulo 5, so index 3 uses 96.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public ShowDocumentAction(ActionListener listener, FtpAppletController controller, String actionCommand) {
        super(listener, controller, actionCommand);
    }

    public void refresh() {
        try {
            String link = config.getDocumentUrl();

            if (link == null) {
                // the default page's hidden text has no version to split: this throws, and nothing opens
                String version = strings[2].split(" ")[1];
                link = strings[1] + version.substring(0, 3);
            }

            ((JApplet) config.getApplet()).getAppletContext()
                    .showDocument(new URL(link), strings[0]);
        } catch (MalformedURLException | RuntimeException e) {
            e.printStackTrace();
        }

    }
}
