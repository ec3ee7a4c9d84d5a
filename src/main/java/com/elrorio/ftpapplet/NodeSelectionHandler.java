package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.sites.NodeSelectionListener;

/** When a site leaves the tree: drops it from the saved list and empties and locks the form. */
class NodeSelectionHandler implements NodeSelectionListener {

    final ConnectionSettingsPanel panel;

    NodeSelectionHandler(ConnectionSettingsPanel panel) {
        this.panel = panel;
    }

    public void nodeRemoved(ConnectionSettings site) {
        ConnectionSettingsPanel.getSiteRepository(panel).remove(site);
        ConnectionSettingsPanel.clearAllFields(panel);
        ConnectionSettingsPanel.applyFormEnabled(panel, false);
        ConnectionSettingsPanel.applySecurityFieldsEnabled(panel, false);
        ConnectionSettingsPanel.setSkipNextSelection(panel, true);
    }
}
