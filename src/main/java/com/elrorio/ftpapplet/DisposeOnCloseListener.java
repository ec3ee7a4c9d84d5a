package com.elrorio.ftpapplet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listener that disposes of the browser window when it is closing.
 */
class DisposeOnCloseListener extends WindowAdapter {

    final FileBrowser frame;

    //=========================================================================================
    /**  Constructs listener for closing this browser-window.  */
    DisposeOnCloseListener(FileBrowser frame) {
        this.frame = frame;
    }

    //=========================================================================================
    /**  Closes this browser-window.  */
    @Override
    public void windowClosing(WindowEvent event) {
        frame.dispose();
    }
}
