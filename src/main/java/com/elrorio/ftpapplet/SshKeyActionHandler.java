/*
 * Handles all three SSH-tab controls with one listener by comparing the event source against the
 * panel's key-file and certificate buttons, and treats any other source as the enabling check box.
 * A button click opens that field's chooser, taken from the panel, and copies the approved file's
 * absolute path into the field. A check-box click sets the enabled state of every key, passphrase,
 * certificate and agent control to the box's selection.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * The SSH tab: its check box enables the key fields, its two buttons browse
 * for the key file and the certificate. The action commands are emptied, so
 * the event's source tells the three apart.
 */
class SshKeyActionHandler implements ActionListener {

    final ConnectionSettingsPanel panel;

    SshKeyActionHandler(ConnectionSettingsPanel panel, AccessTag tag) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == ConnectionSettingsPanel.getSshKeyFileButton(panel)) {
            browse(ConnectionSettingsPanel.getSshKeyFileChooser(panel), ConnectionSettingsPanel.getSshKeyFileField(panel));
        } else if (event.getSource() == ConnectionSettingsPanel.getSshCertButton(panel)) {
            browse(ConnectionSettingsPanel.getSshCertChooser(panel), ConnectionSettingsPanel.getSshCertField(panel));
        } else {
            // The cast assumes no other component is registered with this listener; any other
            // source would throw ClassCastException.
            boolean enabled = ((JCheckBox) event.getSource()).isSelected();
            ConnectionSettingsPanel.getSshKeyLabel(panel).setEnabled(enabled);
            ConnectionSettingsPanel.getSshKeyField(panel).setEnabled(enabled);
            ConnectionSettingsPanel.getSshKeyFileLabel(panel).setEnabled(enabled);
            ConnectionSettingsPanel.getSshKeyFileField(panel).setEnabled(enabled);
            ConnectionSettingsPanel.getSshKeyFileButton(panel).setEnabled(enabled);
            ConnectionSettingsPanel.getSshKeyPassphraseLabel(panel).setEnabled(enabled);
            ConnectionSettingsPanel.getSshKeyPassphraseField(panel).setEnabled(enabled);
            ConnectionSettingsPanel.getSshCertLabel(panel).setEnabled(enabled);
            ConnectionSettingsPanel.getSshCertField(panel).setEnabled(enabled);
            ConnectionSettingsPanel.getSshCertButton(panel).setEnabled(enabled);
            ConnectionSettingsPanel.getSshAgentCheckBox(panel).setEnabled(enabled);
        }
    }

    private void browse(JFileChooser chooser, JTextField field) {
        // Cancelling or closing the dialog leaves the field's text as it was.
        if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
            field.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
