package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/** The button beside the proxy user field: puts a chosen file's path into the field. */
class ProxyButtonListener implements ActionListener {

    final ConnectionSettingsPanel panel;

    ProxyButtonListener(ConnectionSettingsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
            ConnectionSettingsPanel.getProxyUserField(panel).setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
