/*
 * Keeps one ViewMode in a static field shared by all callers. It starts at ViewMode.DEFAULT, can
 * be replaced through setCurrent or restored through reset, and has no synchronization.
 */
package com.elrorio.ftpapplet;

public class ViewModeHolder
{
    private static ViewMode current;

    public static void setCurrent(ViewMode mode)
    {
        current = mode;
    }

    public static ViewMode getCurrent()
    {
        return current;
    }

    public static void reset()
    {
        current = ViewMode.DEFAULT;
    }

    public ViewModeHolder()
    {
    }

    static 
    {
        current = ViewMode.DEFAULT;
    }
}
