package com.elrorio.inet.parse;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Splits a header value such as <code>text/plain; charset="us-ascii"</code> at the semicolons
 * outside quotes into pairs of key and value; a part without '=' is a bare value.
 */
public class ParameterParser {

    private final Vector<ParameterPair> pairs = new Vector<>();

    public ParameterParser(String text) {
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i < text.length() && text.charAt(i) == '"') {
                quoted = !quoted;
            }
            if (i == text.length() || (text.charAt(i) == ';' && !quoted)) {
                String part = text.substring(start, i);
                int eq = part.indexOf('=');
                pairs.add(eq < 0 ? new ParameterPair(null, part) : new ParameterPair(part.substring(0, eq), part.substring(eq + 1)));
                start = i + 1;
            }
        }
    }

    public Enumeration<ParameterPair> getPairs() {
        return pairs.elements();
    }
}
