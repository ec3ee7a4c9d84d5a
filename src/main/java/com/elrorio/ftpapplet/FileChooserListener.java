/*
 * Opens a file chooser over the connection window when an action fires. Only if the user approves
 * a file is its absolute path written into the given text field.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

class FileChooserListener implements ActionListener {

    final JFileChooser chooser;
    final JTextField pathField;
    final ConnectionWindow parent;

    FileChooserListener(ConnectionWindow parent, JFileChooser chooser, JTextField pathField) {
        this.parent = parent;
        this.chooser = chooser;
        this.pathField = pathField;
    }

    @Override
	public void actionPerformed(ActionEvent ev) {
        // Blocks until the dialog closes; a cancel or an error leaves the field's text unchanged.
        int result = chooser.showOpenDialog(parent);
        if (result == JFileChooser.APPROVE_OPTION) {
            File selected = chooser.getSelectedFile();
            pathField.setText(selected.getAbsolutePath());
        }
    }
}
