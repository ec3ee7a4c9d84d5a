/*
 * Handles the text-area menu commands by comparing the event's action command with the
 * TextAreaCommands constants. The copy command puts the area's text on the system clipboard, and
 * the clear command empties the area. The shared TransferTask.strictMode flag is checked first and
 * selects a separate branch.
 */
package com.elrorio.ftpapplet.table;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;

public class CopyActionListener implements ActionListener
{
  /**
   * This is the target of both commands. The constructor sets it once, and it must be non-null
   * because actionPerformed uses it without a check.
   */
  private JTextArea textArea = null;

  public CopyActionListener(JTextArea textArea)
  {
    this.textArea = textArea;
  }

  public void actionPerformed(ActionEvent e)
  {
    if (TransferTask.strictMode)
    {
      if (e.getActionCommand().equals(TextAreaCommands.CLEAR_COMMAND))
      {
        StringSelection selection = new StringSelection(textArea.getText());
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        clipboard.setContents(selection, null);
      }
    }
    else if (e.getActionCommand().equals(TextAreaCommands.CLEAR_COMMAND))
    {
      // Passing null to setText leaves the area empty, the same as passing an empty string.
      textArea.setText(null);
    }
    else if (e.getActionCommand().equals(TextAreaCommands.COPY_COMMAND))
    {
      // getText returns the whole text, not only the selected part, so the copy command takes
      // everything in the area.
      StringSelection selection = new StringSelection(textArea.getText());
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Clipboard clipboard = toolkit.getSystemClipboard();
      // With a null owner, no callback is registered for when another application replaces the
      // clipboard contents.
      clipboard.setContents(selection, null);
    }
  }
}
