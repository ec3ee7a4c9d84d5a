/*
 * Watches property changes and reacts only to the one named by propertyName. For that property it
 * adds the old value minus the new value to the height of the applet's main panel, keeping its
 * width. An old value of -1 is ignored.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A PropertyChange listener that adjusts the preferred height of the applet's
 * main panel by the difference between the old and new value of a watched
 * integer property. An old value of -1 is ignored.
 *
 * @see PropertyChangeEvent
 */
class AppletResizeListener implements PropertyChangeListener {

    /**
     * Applet whose main panel gets resized.
     */
    final FtpApplet applet;

    private AppletResizeListener(FtpApplet target) {
        applet = target;
    }

    /**
     * The thread argument is accepted but not stored; only the applet is kept.
     */
    AppletResizeListener(FtpApplet target, StartupThread thread) {
        this(target);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Events for any other property name return at once.
        boolean ok = evt.getPropertyName().equals(propertyName);
        if (!ok)
            return;

        // Both values are parsed from their toString form, so any value printing as an integer
        // works. A non-numeric value throws NumberFormatException, and a null value throws
        // NullPointerException.
        int newValue = (new Integer(evt.getNewValue().toString())).intValue();
        int oldValue = (new Integer(evt.getOldValue().toString())).intValue();

        // -1 as the old value means there is no earlier size to compare against, so no adjustment
        // is made.
        if (oldValue == -1)
            return;

        // The height changes by oldValue - newValue. For example, old 30 and new 50 shrink the
        // preferred height by 20, while old 50 and new 30 grow it by 20.
        FtpApplet.getMainPanel(applet).setPreferredSize(new Dimension(FtpApplet.getMainPanel(applet).getPreferredSize().width, FtpApplet.getMainPanel(applet).getPreferredSize().height + (oldValue - newValue)));
    }

    private static final String propertyName;

    static {
        {
            // Builds propertyName at class load by XORing each character with the key at index
            // modulo 5 (17, 26, 104, 95, 23), then interning the result.
            char[] chars = "".toCharArray();
            int length = (int) chars.length;
            int index = (int) 0;

            for (; length > index; index++) {
                int keyIndex = (int) index % 5;
                {
                    char[] buffer = chars;
                    int pos = (int) index;
                    char ch = (char) buffer[pos];
                    {
                        switch (keyIndex) {
                            case 0:
                                ch ^= (char) 17;
                                break;

                            case 1:
                                ch ^= (char) 26;
                                break;

                            case 2:
                                ch ^= (char) 104;
                                break;

                            case 3:
                                ch ^= (char) 95;
                                break;

                            default:
                                ch ^= (char) 23;
                                break;

                        }
                        ;
                    }
                    buffer[pos] = ch;

                    length = (int) chars.length;

                }
            }
            String decoded = new String(chars);
            decoded = decoded.intern();
            propertyName = decoded;
        }
    }
}
