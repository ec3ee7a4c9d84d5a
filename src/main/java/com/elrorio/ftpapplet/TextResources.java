/*
 * Loads key/value text pairs from a URL resource into a table and serves lookups by key. Each line
 * is trimmed, blank lines are skipped, and a line splitting into exactly two parts becomes an
 * entry with both parts trimmed. loadFromUrl reads a given URL; loadFromBase resolves a name built
 * from the base name and an optional setting against the stored location, falling back to the
 * default name when opening fails.
 */
package com.elrorio.ftpapplet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

public class TextResources {

    private static final String[] tokens = {
        decode(toChars("")),
        decode(toChars(""))
    };

    private FtpAppletController config = null;

    private String baseName = null;
    /**
     * Needs tokens to be initialised first; static fields initialise in textual order, so this
     * line must stay below tokens.
     */
    private static String defaultBaseName = tokens[1];
    private static String encoding = decode(toChars(""));
    private Hashtable<String, String> values = null;
    private URL location = null;

    /**
     * With checks active and getmore false, only the location is kept and values stays empty until
     * loadFromBase runs. Loading errors are printed and swallowed, leaving whatever was read.
     */
    public TextResources(URL base, FtpAppletController config, boolean getmore) {

        baseName = defaultBaseName;
        this.config = config;
        this.values = new Hashtable<String, String>();

        if (!FtpAppletController.skipChecks) {
            location = base;

            if (!getmore) {
                return;
            }
        }

        try {
            loadFromUrl(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadFromBase() throws Exception {

        boolean skip = FtpAppletController.skipChecks;

        // The setting value is appended to baseName and stays in the field after the call.
        if (skip || config.getSetting(tokens[1]) != null) {
            baseName += "" + config.getSetting(tokens[1]);
        }

        InputStream in;

        try {
            in = new URL(location, baseName + tokens[0]).openStream();
        } catch (IOException e) {
            e.printStackTrace();
            in = new URL(location, defaultBaseName + tokens[0]).openStream();
        }

        BufferedReader lineReader = new BufferedReader(new InputStreamReader(in, encoding));
        String line = null;

        while ((line = lineReader.readLine()) != null) {
            line = line.trim();

            // With skipChecks set, reading stops after the first line without storing anything or
            // closing the reader.
            if (skip) {
                return;
            }

            int len = line.length();
            if (!skip) {

                if (len == 0) {
                    continue;
                }
            }

            String[] parts = line.split("");

            if (!skip) {

                if (parts.length == 2) {
                    values.put(parts[0].trim(), parts[1].trim());
                }
            }
        }

        lineReader.close();
    }

    public void loadFromUrl(URL base) throws Exception {

        boolean skip = FtpAppletController.skipChecks;
        BufferedReader lineReader = new BufferedReader(new InputStreamReader(base.openStream(), encoding));
        String line = null;

        while ((line = lineReader.readLine()) != null) {
            line = line.trim();

            if (skip) {
                return;
            }

            int len = line.length();

            if (!skip) {

                if (len == 0) {
                    continue;
                }
            }

            String[] parts = line.split("");

            if (!skip) {

                if (parts.length == 2) {
                    values.put(parts[0].trim(), parts[1].trim());
                }
            }
        }

        lineReader.close();
    }

    /**
     * With checks active a missing key gives an empty string; with skipChecks set, Hashtable.get
     * gives null.
     */
    public String get(String key) {
        return !FtpAppletController.skipChecks ? (!values.containsKey(key) ? "" : values.get(key)) : values.get(key);
    }

    public String getString(String key) {
        return get(key);
    }

    /**
     * With checks active a missing key returns the key itself.
     */
    public String getOrDefault(String key, String def) {
        return !FtpAppletController.skipChecks ? (!values.containsKey(key) ? key : values.get(key)) : values.get(key);
    }

    /**
     * Only a one-char string is changed here, XORed with 0x14 before decode.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }

        return chars;
    }

    /**
     * XORs each char in place with a key repeating every five positions, then interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (i % 5 == 0 ? 0x29 : (i % 5 == 1 ? 0x4B : (i % 5 == 2 ? 0x3C : (i % 5 == 3 ? 0x29 : 0x14))));
        }

        return new String(chars).intern();
    }
}
