package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/** The proxy login check box enables the proxy user and password. */
class ProxyAuthListener implements ActionListener {

    final ConnectionSettingsPanel panel;

    ProxyAuthListener(ConnectionSettingsPanel panel, AccessTag tag) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        ConnectionSettingsPanel.enableProxyCredentials(panel, ((JCheckBox) event.getSource()).isSelected());
    }
}
