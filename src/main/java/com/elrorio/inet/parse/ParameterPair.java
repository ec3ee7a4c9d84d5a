package com.elrorio.inet.parse;

/**
 * One part of a parameter list: a key (null for a bare value) and its value.
 */
public class ParameterPair {

    private final String key;
    private final String value;

    ParameterPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
