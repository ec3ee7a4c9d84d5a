/*
 * Dispatches ItemPopupMenu commands either to the task currently selected in the popup or to the
 * whole JobTableModel.
 */
package com.elrorio.ftpapplet.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TransferActionListener implements ActionListener
{
  private JobTableModel model = null;
  private ItemPopupMenu popup = null;

  public TransferActionListener(JobTableModel model, ItemPopupMenu popup)
  {
    this.model = model;
    this.popup = popup;
  }

  public void actionPerformed(ActionEvent e)
  {
    if (TransferTask.strictMode)
    {
      if (e.getActionCommand().equals(ItemPopupMenu.CANCEL_COMMAND))
      {
        model.cancelAllAndClear();
      }
    }
    else if (e.getActionCommand().equals(ItemPopupMenu.CANCEL_COMMAND))
    {
      // getSelectedTask must return a task here, since it is used without a check. Calling
      // setFinished(true) first either stops the task's thread or notifies its listener. After
      // that, the monitor window is cancelled and then closed.
      TransferTask selectedTransfer = popup.getSelectedTask();
      selectedTransfer.setFinished(true);
      selectedTransfer.getMonitor().cancel();
      selectedTransfer.getMonitor().close();
    }
    else if (e.getActionCommand().equals(ItemPopupMenu.CANCEL_ALL_COMMAND))
    {
      // Cancelling every task is left to the model; the clear-all command instead calls
      // cancelAllAndClear.
      model.cancelAll();
    }
    else if (e.getActionCommand().equals(ItemPopupMenu.OPEN_COMMAND))
    {
      TransferTask selectedTransfer = popup.getSelectedTask();
      // Shows the selected task's monitor; see TransferTask.openWindow for what happens.
      selectedTransfer.openWindow();
    }
    else if (e.getActionCommand().equals(ItemPopupMenu.CLEAR_ALL_COMMAND))
    {
      model.cancelAllAndClear();
    }
  }
}
