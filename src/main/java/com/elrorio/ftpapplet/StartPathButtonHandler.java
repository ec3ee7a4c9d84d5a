/*
 * Lets the user pick a local folder for the start path field through a fresh chooser on each
 * click, tinted with the config's foreground colour.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/** The button of the start path: puts a chosen folder into the start path field. */
class StartPathButtonHandler implements ActionListener {

    final ConnectionSettingsPanel panel;

    StartPathButtonHandler(ConnectionSettingsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();
        chooser.setBackground(ConnectionSettingsPanel.getConfig(panel).foregroundColor());
        // The chooser accepts directories only, so an approved selection is a folder; cancelling
        // leaves the field unchanged.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
            ConnectionSettingsPanel.getStartPathField(panel).setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
