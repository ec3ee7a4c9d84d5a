/*
 * Keeps the SOCKS proxy field and its button enabled only while the proxy check box is selected,
 * reading the box again on each action.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CheckBoxEnableListener implements ActionListener {

    final ConnectionSettingsPanel settings;

    CheckBoxEnableListener(ConnectionSettingsPanel panel) {
        settings = panel;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Both widgets follow the same selected state, so unchecking the box disables the field
        // and the button together.
        ConnectionSettingsPanel.getSocksProxyField(settings).setEnabled(ConnectionSettingsPanel.getSocksProxyCheckBox(settings).isSelected());
        ConnectionSettingsPanel.getSocksProxyButton(settings).setEnabled(ConnectionSettingsPanel.getSocksProxyCheckBox(settings).isSelected());
    }
}
