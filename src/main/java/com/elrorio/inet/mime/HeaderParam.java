package com.elrorio.inet.mime;

import com.elrorio.files.ByteStringBuilder;

/**
 * A parameter of a header, <code>name=value</code>; the value is kept as written, quotes and all.
 */
public class HeaderParam {

    public String name;
    public String value;

    public HeaderParam() {
    }

    public HeaderParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public void parse(ByteStringBuilder data) {
        String text = data.toString();
        int eq = text.indexOf('=');
        name = (eq < 0 ? text : text.substring(0, eq)).trim();
        value = eq < 0 ? "" : text.substring(eq + 1).trim();
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
