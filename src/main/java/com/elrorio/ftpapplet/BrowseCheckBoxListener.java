package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

/**
 * Handles the browse command and the check box that enables the related components
 * of a connection settings panel.
 */
class BrowseCheckBoxListener implements ActionListener {

    final ConnectionSettingsPanel panel;

    //=========================================================================================
    /**  Constructs a listener for the specified connection settings panel.  */
    private BrowseCheckBoxListener(ConnectionSettingsPanel panel) {
        this.panel = panel;
    }

    BrowseCheckBoxListener(ConnectionSettingsPanel panel, AccessTag tag) {
        this(panel);
    }

    //=========================================================================================
    /** Handles the browse command and the toggling of the check box.  */
    public void actionPerformed(ActionEvent event) {
        boolean flag = FtpAppletController.debugFlag;
        // Allow the user to browse for a file path
        if ((flag) || (event.getSource() == ConnectionSettingsPanel.getCertificateBrowseButton(panel))) {
            if ((flag)
                    || (ConnectionSettingsPanel.getCertificateChooser(panel)
                            .showOpenDialog(panel) == JFileChooser.APPROVE_OPTION)) {
                File filePath = ConnectionSettingsPanel.getCertificateChooser(panel).getSelectedFile();
                // Put the chosen file's path into the path field
                ConnectionSettingsPanel.getCertificatePathField(panel).setText(filePath.getAbsolutePath());
            }
            if (!flag)
                return;
        }
        // Enable or disable the related components to match the check box
        JCheckBox checkBox = null;
        if ((flag)
                || (event.getActionCommand().equals(encryptedStrings[0])))
            checkBox = (JCheckBox) event.getSource();
        if (!flag)
            if (checkBox == null)
                return;
        boolean selected = checkBox.isSelected();
        ConnectionSettingsPanel.getCertificatePathLabel(panel).setEnabled(selected);
        ConnectionSettingsPanel.getCertificatePathField(panel).setEnabled(selected);
        ConnectionSettingsPanel.getCertificateBrowseButton(panel).setEnabled(selected);
        ConnectionSettingsPanel.getCertificatePasswordLabel(panel).setEnabled(selected);
        ConnectionSettingsPanel.getCertificatePasswordField(panel).setEnabled(selected);
    }

    //=====================
    // Encrypted Strings
    //=====================

    private static final String encryptedStrings[];

    static {
        String tmpArray[] = new String[2];

        int i = -1, j = "".toCharArray().length;
        char chars[] = "".toCharArray();
        for (; j > ++i;)
            chars[i] = (char) (chars[i] ^ ((char) ((i % 5 < 3)
                    ? (i % 5 < 2 ? (i % 5 < 1 ? 7 : 44) : 53)
                    : (i % 5 < 4 ? 8 : 91))));
        tmpArray[0] = new String(chars).intern();

        i = -1;
        j = "".toCharArray().length;
        chars = "".toCharArray();
        for (; j > ++i;)
            chars[i] = (char) (chars[i] ^ ((char) ((i % 5 < 3)
                    ? (i % 5 < 2 ? (i % 5 < 1 ? 7 : 44) : 53)
                    : (i % 5 < 4 ? 8 : 91))));
        tmpArray[1] = new String(chars).intern();

        encryptedStrings = tmpArray;
    }
}
