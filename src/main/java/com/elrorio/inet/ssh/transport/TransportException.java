/*
 * IOException subtype for transport failures, built empty, from a message, or by wrapping another
 * exception. The wrapping constructor forms its message from the cause's class name and message,
 * joined by two strings from the table, then records the cause with initCause.
 */
package com.elrorio.inet.ssh.transport;

import java.io.IOException;

public class TransportException extends IOException {

    public TransportException() {
        super();
    }

    public TransportException(String message) {
        super(message);
    }

    public TransportException(Exception e) {
        // A cause with a null message shows the text null here, because of string concatenation.
        this(decodedStrings[1] + e.getClass().getName() + decodedStrings[0] + e.getMessage());
        // initCause succeeds here because the delegated String constructor sets no cause; a second
        // call would throw IllegalStateException.
        initCause(e);
    }


    private static final String[] decodedStrings;

    static {
        char[] chars;
        char[] chars1 = chars = "".toCharArray();
        int len;
        int i;
        char c;
        int key;
        for (i = 0, len = chars.length; i < len; i++) {
            c = chars1[i];
            switch (i % 5) {
            case 0:
                key = 0x13;
                break;
            case 1:
                key = 0x6c;
                break;
            case 2:
                key = 0x18;
                break;
            case 3:
                key = 0x49;
                break;
            default:
                key = 0x1e;
                break;
            }
            chars1[i] = (char)(c ^ key);
        }
        decodedStrings = new String[] {
                new String(chars1).intern(),
                new String(chars).intern()
            };
    };
}
