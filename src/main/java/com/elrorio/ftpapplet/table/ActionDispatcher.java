/*
 * Routes table button commands. Outside strict mode, an OPEN command opens the current task's
 * window and returns. A CLOSE command dismisses the item table model in either mode.
 */
package com.elrorio.ftpapplet.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ActionDispatcher implements ActionListener {
    private ItemTableModel model = null;
    private ActionCommands actions = null;

    public ActionDispatcher(ItemTableModel model, ActionCommands actions) {
        this.model = model;
        this.actions = actions;
    }

    public void actionPerformed(ActionEvent e) {
        // In strict mode the OPEN branch is never taken, so only CLOSE is acted on.
        boolean b = TransferTask.strictMode;
        if (b ? false : e.getActionCommand().equals(ActionCommands.OPEN)) {
            actions.getCurrentTask().openWindow();
            if (!b)
                return;
        }
        if (e.getActionCommand().equals(ActionCommands.CLOSE)) {
            model.dismiss();
        }
    }
}
