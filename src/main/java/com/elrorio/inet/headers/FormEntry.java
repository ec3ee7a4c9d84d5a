package com.elrorio.inet.headers;

/**
 * A name and value sent as a form field; a raw entry is sent without URL encoding.
 */
public class FormEntry {

    private final String name;
    private final String value;
    private boolean raw;

    public FormEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isRaw() {
        return raw;
    }
}
