/*
 * Holds an SSH name-list as an array of names and reads or writes it as one US-ASCII string with
 * commas between names. getFirstMatch picks the first name, in this list's order, that another
 * list also holds, which is what algorithm negotiation needs.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * name-list: comma-separated names in a string (RFC 4251 section 5).
 */
public class SshNameList {
    private final String[] names;

    public SshNameList(String[] names) {
        this.names = names;
    }

    public String[] getNames() {
        return names.clone();
    }

    /**
     * @return the first of these names that the other list holds too (RFC 4253 section 7.1), or null
     */
    public String getFirstMatch(SshNameList other) {
        for (String name : names) {
            // Empty names never match, so the empty entry in "a,,b" cannot be chosen.
            if (name.length() > 0 && Arrays.asList(other.names).contains(name)) {
                return name;
            }
        }
        return null;
    }

    public static SshNameList readFrom(InputStream in) throws IOException {
        String s = SshString.readValue(in, StandardCharsets.US_ASCII.name());
        // An empty string gives no names rather than one empty name; limit -1 keeps trailing empty
        // names, so "a," gives two.
        return new SshNameList(s.length() == 0 ? new String[0] : s.split(",", -1));
    }

    public void writeTo(OutputStream out) throws IOException {
        SshString.writeValue(toString().getBytes(StandardCharsets.US_ASCII), out);
    }

    @Override
    public String toString() {
        return String.join(",", names);
    }
}
