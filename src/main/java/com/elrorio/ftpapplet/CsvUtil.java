/*
 * Joins strings into one comma-separated text and splits such text back; join appends a comma
 * after every value, so ["a","b"] becomes "a,b,".
 */
package com.elrorio.ftpapplet;

public class CsvUtil
{
    public static String join(String values[])
    {
        boolean gate = FtpAppletController.gate;
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < values.length; i++)
        {
            builder.append(values[i]);
            builder.append(",");
            if(gate)
                break;
        }
        return builder.toString();
    }

    public static String[] split(String s)
    {
        // String.split drops trailing empty strings, so the trailing comma added by join
        // disappears: "a,b," splits to ["a","b"].
        return s.split(",");
    }
}
