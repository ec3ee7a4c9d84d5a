/*
 * Renders combo entries with the default label look, then recolours unselected rows with the
 * config's field colours.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Shows the security modes of the form's combo in the controller's field colours. */
class TransferModeRenderer extends DefaultListCellRenderer {

    final ConnectionSettingsPanel panel;

    TransferModeRenderer(ConnectionSettingsPanel panel, AccessTag tag) {
        this.panel = panel;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
        super.getListCellRendererComponent(list, value, index, selected, focused);
        // Selected rows keep the selection colours set by the superclass call, so the highlight
        // stays visible.
        if (!selected) {
            setBackground(ConnectionSettingsPanel.getConfig(panel).getFieldBackground());
            setForeground(ConnectionSettingsPanel.getConfig(panel).getFieldForeground());
        }
        // The same renderer component is reused for every row.
        return this;
    }
}
