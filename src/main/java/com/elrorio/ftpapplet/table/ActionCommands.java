package com.elrorio.ftpapplet.table;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import com.elrorio.ftpapplet.FtpAppletController;

/**
 * The popup of a finished transfer: open its window, or dismiss it from the list. The
 * commands are told apart by position; their labels are hidden.
 */
public class ActionCommands extends JPopupMenu {

    public static final String OPEN = "0";
    public static final String CLOSE = "1";

    // the item texts' keys are hidden
    private static final String LABEL_KEY = "";

    private TransferTask task;

    public ActionCommands(FtpAppletController controller, ItemTableModel model) {
        ActionDispatcher dispatcher = new ActionDispatcher(model, this);
        for (String command : new String[] {OPEN, CLOSE}) {
            JMenuItem item = new JMenuItem(controller.translate(LABEL_KEY));
            item.setActionCommand(command);
            item.addActionListener(dispatcher);
            add(item);
        }
    }

    public void setTask(TransferTask task) {
        this.task = task;
    }

    public TransferTask getCurrentTask() {
        return task;
    }
}
