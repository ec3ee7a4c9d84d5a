/*
 * Listens for changes to one named integer property and, when its value moves, changes the
 * preferred height of the frame's content panel by the opposite amount while keeping its width.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class PanelResizeListener implements PropertyChangeListener
{
    final AppFrame panel;

    PanelResizeListener(AppFrame panel)
    {
        this.panel = panel;
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        // Events for any other property are ignored.
        if (e.getPropertyName().equals(propertyName))
        {
            // Both values are parsed from their string form, so a null or non-numeric value throws
            // here.
            int newValue = new Integer(e.getNewValue().toString()).intValue();
            int oldValue = new Integer(e.getOldValue().toString()).intValue();
            // An old value of -1 skips the adjustment entirely.
            if (oldValue == -1) return;
            // Height changes by old minus new: e.g. old 200 and new 150 add 50 to the panel's
            // preferred height.
            AppFrame.contentPanelOf(panel).setPreferredSize(new Dimension(
                AppFrame.contentPanelOf(panel).getPreferredSize().width, 
                AppFrame.contentPanelOf(panel).getPreferredSize().height+(oldValue-newValue)));
        }
    }

    PanelResizeListener(AppFrame panel, CleanupThread cleanupThread)
    {
        this(panel);
    }

    private final static String propertyName = "".intern();
}
