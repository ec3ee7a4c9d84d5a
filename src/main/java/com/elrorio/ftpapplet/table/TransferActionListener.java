package com.elrorio.ftpapplet.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TransferActionListener implements ActionListener
{
  private JobTableModel panel = null;
  private ItemPopupMenu controller = null;

  public TransferActionListener(JobTableModel panel, ItemPopupMenu controller)
  {
    this.panel = panel;
    this.controller = controller;
  }

  public void actionPerformed(ActionEvent e)
  {
    if (TransferTask.strictMode)
    {
      if (e.getActionCommand().equals(ItemPopupMenu.CANCEL_COMMAND))
      {
        panel.refreshAll();
      }
    }
    else if (e.getActionCommand().equals(ItemPopupMenu.CANCEL_COMMAND))
    {
      TransferTask selectedTransfer = controller.getSelectedTask();
      selectedTransfer.setFinished(true);
      selectedTransfer.getMonitor().cancel();
      selectedTransfer.getMonitor().close();
    }
    else if (e.getActionCommand().equals(ItemPopupMenu.REFRESH_STATES_COMMAND))
    {
      panel.refreshStates();
    }
    else if (e.getActionCommand().equals(ItemPopupMenu.COMPLETE_COMMAND))
    {
      TransferTask selectedTransfer = controller.getSelectedTask();
      selectedTransfer.completeTransfer();
    }
    else if (e.getActionCommand().equals(ItemPopupMenu.REFRESH_ALL_COMMAND))
    {
      panel.refreshAll();
    }
  }
}
