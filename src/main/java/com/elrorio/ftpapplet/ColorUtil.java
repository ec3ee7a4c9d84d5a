package com.elrorio.ftpapplet;

import java.awt.Color;

public class ColorUtil {

    /** A colour given as a number (#rrggbb, 0xrrggbb or decimal); null when there is none. */
    public static Color parseColor(String value) {
        try {
            return Color.decode(value.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
