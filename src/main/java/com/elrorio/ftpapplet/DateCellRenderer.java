/*
 * Renders table cells holding dates as text formatted by a SimpleDateFormat. The pattern comes
 * from the controller on every render when one is configured; otherwise a shared static default
 * built at class load is used. A controller also sets the cell's horizontal alignment.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Helper class for rendering cells that contain date values.
 * If the controller supplies a date format pattern,
 * the renderer will adapt to work according to it.
 */

public class DateCellRenderer extends
        DefaultTableCellRenderer {
    /**
     * Built once in the static initializer and shared by every renderer that has no configured
     * pattern.
     */
    public static SimpleDateFormat defaultFormat;
    private FtpAppletController settings = null;

    /**
     * With no controller, settings stays null, so only the default format is used and the
     * alignment is left unchanged.
     */
    public DateCellRenderer() {
        super();
    }

    public DateCellRenderer(FtpAppletController owner) {
        super();
        settings = owner;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass call applies the selection and focus colours and sets provisional text,
        // which the next lines then replace.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value != null) {
            // DateFormat.format(Object) accepts a Date or a Number and throws
            // IllegalArgumentException for anything else. A null value keeps whatever text the
            // superclass set.
            setText((value != null) ? getDateFormat().format(value) : "");
        }
        // The alignment is changed only when a controller is present.
        if (settings != null)
            setHorizontalAlignment(settings.getDateAlignment());
        return this;
    }

    /**
     *  Retrieve the currently selected date format,
     *  or a default format (in case none is configured).
     */
    public SimpleDateFormat getDateFormat() {
        // The pattern is read on every call, and a new SimpleDateFormat is built each time, so a
        // changed pattern shows at the next repaint. An invalid pattern makes the constructor
        // throw IllegalArgumentException.
        String format = settings == null ? null : settings.getDateFormatPattern();
        if (format == null) {
            return defaultFormat;
        } else {
            return new SimpleDateFormat(format);
        }
    }

    private static final String datePattern;

    static {
        {
            // Builds datePattern by XORing each character with the key at index modulo 5 (108, 16,
            // 40, 49, 104), then interning it.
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
                                ch ^= (char) 108;
                                break;

                            case 1:
                                ch ^= (char) 16;
                                break;

                            case 2:
                                ch ^= (char) 40;
                                break;

                            case 3:
                                ch ^= (char) 49;
                                break;

                            default:
                                ch ^= (char) 104;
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
            datePattern = decoded;
        }
        // This must come after datePattern is assigned in the same static block; otherwise the
        // format would be built from an unset field.
        defaultFormat = new SimpleDateFormat(datePattern);
    }
}
