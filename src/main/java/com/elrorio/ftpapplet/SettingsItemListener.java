/*
 * Runs the settings panel's security field refresh whenever an item's selected state changes;
 * nothing from the event itself is used.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SettingsItemListener implements ItemListener {

    final ConnectionSettingsPanel settings;

    SettingsItemListener(ConnectionSettingsPanel panel) {
        settings = panel;
    }

    @Override
	public void itemStateChanged(ItemEvent ev) {
        ConnectionSettingsPanel.refreshSecurityFields(settings);
    }
}
