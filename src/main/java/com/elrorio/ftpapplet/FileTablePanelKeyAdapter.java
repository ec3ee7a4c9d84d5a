/*
 * Key handling for the local pane: Enter opens the selection and the platform's delete key deletes
 * it.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FileTablePanelKeyAdapter extends KeyAdapter
{
    final FileTablePanel owner;

    FileTablePanelKeyAdapter(FileTablePanel owner)
    {
        this.owner = owner;
    }

    public void keyReleased(KeyEvent e)
    {
        // On macOS, whose os.name contains "mac", Backspace deletes; elsewhere Delete does, and
        // only while the controller allows deleting; deleteSelected asks first when confirmation
        // is on.
        String propertyValue = System.getProperty("os.name").toLowerCase();
        boolean supports = (propertyValue.contains("mac")) ?
            (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) : (e.getKeyCode() == KeyEvent.VK_DELETE);
        if (supports && FileTablePanel.appContextOf(owner).canDelete())
        {
            FileTablePanel.appContextOf(owner).deleteSelected();
            return;
        }
        super.keyReleased(e);
    }

    public void keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            FileTablePanel.openSelectedOf(owner, e);
    }

    private final static String[] keys = {"".intern(), "".intern()};
}
