package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/** The browse button of the socks row: puts a chosen file's path into the row's field. */
class SocksButtonHandler implements ActionListener {

    final ConnectionSettingsPanel panel;

    SocksButtonHandler(ConnectionSettingsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();
        chooser.setBackground(ConnectionSettingsPanel.getConfig(panel).foregroundColor());
        if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
            ConnectionSettingsPanel.getSocksProxyField(panel).setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
