/*
 * Enables the action panel of a RegionInputDialog once its input field holds non-blank text,
 * checking after every key press and key release.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class TextFieldKeyListener implements KeyListener {

    public void keyPressed(KeyEvent e) {
        // Blank or whitespace-only input just returns, and this listener never disables the panel,
        // so clearing the field leaves it enabled.
        if (RegionInputDialog.getInput(regionInputDialog).getText().trim().length() <= 0) {
            return;
        }
        RegionInputDialog.getActionPanel(regionInputDialog).setEnabled(true);
    }

    public void keyReleased(KeyEvent e) {
        if (RegionInputDialog.getInput(regionInputDialog).getText().trim().length() <= 0) {
            return;
        }
        RegionInputDialog.getActionPanel(regionInputDialog).setEnabled(true);
    }

    public void keyTyped(KeyEvent e) {
    }

// Member variables...
    final RegionInputDialog regionInputDialog;

    TextFieldKeyListener(RegionInputDialog dialog) {
        this.regionInputDialog = dialog;
    }

}
