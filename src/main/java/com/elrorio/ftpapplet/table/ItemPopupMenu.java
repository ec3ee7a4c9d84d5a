package com.elrorio.ftpapplet.table;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import com.elrorio.ftpapplet.FtpAppletController;

/**
 * The popup of a running transfer: cancel it, cancel all, open its window, cancel all and
 * clear the list. The commands are told apart by position; their labels are hidden.
 */
public class ItemPopupMenu extends JPopupMenu {

    public static final String CANCEL_COMMAND = "0";
    public static final String CANCEL_ALL_COMMAND = "1";
    public static final String OPEN_COMMAND = "2";
    public static final String CLEAR_ALL_COMMAND = "3";

    // the item texts' keys are hidden
    private static final String LABEL_KEY = "";

    private TransferTask task;

    public ItemPopupMenu(FtpAppletController controller, JobTableModel model) {
        TransferActionListener listener = new TransferActionListener(model, this);
        for (String command : new String[] {CANCEL_COMMAND, CANCEL_ALL_COMMAND, OPEN_COMMAND,
                CLEAR_ALL_COMMAND}) {
            JMenuItem item = new JMenuItem(controller.translate(LABEL_KEY));
            item.setActionCommand(command);
            item.addActionListener(listener);
            add(item);
        }
    }

    public void setTask(TransferTask task) {
        this.task = task;
    }

    public TransferTask getSelectedTask() {
        return task;
    }
}
