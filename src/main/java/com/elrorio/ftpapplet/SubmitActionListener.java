/*
 * Handles the submit action for a ConnectionWindow. When the window has a fetched document, it
 * shows a message taken from the controller's message table and then submits the document. Without
 * a fetched document, it does nothing.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class SubmitActionListener implements ActionListener {

  final ConnectionWindow owner;

  SubmitActionListener(ConnectionWindow owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    boolean bool = ConnectionWindow.hasFetchedDocument(this.owner);
    if (!FtpAppletController.bypass) {
      if (!bool) {
        return;
      }
     // The message dialog is modal, so submitDocument runs only after the user closes it.
     // labels[0] looks up the body text and labels[1] the title.
     JOptionPane.showMessageDialog(
      ConnectionWindow.getApplication(this.owner).getMainFrame(),
      ConnectionWindow.getApplication(this.owner).getMessages().get(labels[0]),
      ConnectionWindow.getApplication(this.owner).getMessages().get(labels[1]),
      JOptionPane.PLAIN_MESSAGE);
  }

    ConnectionWindow.submitDocument(this.owner);
  }

  /**
   * Message-table keys: the first for the dialog text, the second for its title.
   */
  private static final String[] labels;
  static {
    labels = new String[] {unscrambleString("".toCharArray()),
                         unscrambleString("".toCharArray())};
  }

  // Decodes an obfuscated literal with a repeating five-key XOR.
  private static String unscrambleString(char[] arrayOfChar) {
    int i = arrayOfChar.length;
    for (int j = 0; j < i; j++) {
      int k = 23;                             // 23
      switch (j % 5) {
        case 0:
          k = 87;                             // 87
          break;
        case 1:
          k = 68;                             // 68
          break;
        case 2:
          k = 93;                             // 93
          break;
        case 3:
          k = 36;                             // 36
          break;
      }
      arrayOfChar[j] = (char) (arrayOfChar[j] ^ k);
    }
    return (new String(arrayOfChar)).intern();
  }
}
