package com.incors.plaf.alloy;

import java.util.Hashtable;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the Alloy look and feel (com.incors.plaf.alloy), which is not served on
 * Maven Central: the plain Metal look and feel. setProperty checks nothing and only keeps
 * what it is given.
 */
public class AlloyLookAndFeel extends MetalLookAndFeel {

    private static final Hashtable<String, String> properties = new Hashtable<String, String>();

    public static void setProperty(String key, String value) {
        if (key != null && value != null) {
            properties.put(key, value);
        }
    }
}
