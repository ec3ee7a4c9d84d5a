package com.elrorio.ftpapplet;

import javax.swing.DefaultListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Helper class to respond to selection changes in the owner's table,
 *  showing the second column of the selected row in the owner's text component.
 */
class SelectionLabelUpdater implements ListSelectionListener
{
    final SecurityPrompt owner;

    SelectionLabelUpdater(SecurityPrompt owner)
    {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent evt)
    {
        DefaultListSelectionModel model = (DefaultListSelectionModel) evt.getSource();
        Object valueObj = SecurityPrompt.getTable(owner).getValueAt(model.getLeadSelectionIndex(), 1);

        SecurityPrompt.getDetailsField(owner).setText((String) valueObj);
    }
}
