/*
 * Dialog, modal or not as requested, that asks for a password. Its title, label and OK and Cancel
 * texts come from a fixed label table passed through localize. The key adapter and the two button
 * listeners each receive the dialog itself. The static setPassword, setConfirmed and
 * getPasswordField accessors expose its private state to code outside the class. getResult wraps
 * the confirmed flag and the password into a StatusMessage.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog {
    private FtpAppletController context = null;
    /**
     * With these defaults, calling getResult before anything is set reports unconfirmed with a
     * null password.
     */
    private String password = null;
    private boolean confirmed = false;
    private JPasswordField passwordField = null;

    /**
     * Indexes in use: 0 is the OK button, 1 the title, 2 the Cancel button and 3 the field label.
     */
    private static final String[] labels = {
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern()
    };

    public PasswordDialog(FtpAppletController context, boolean isModal) {
        // The owner frame comes from the controller, so a null context throws here before any
        // field is set.
        super(context.getOwnerFrame(), isModal);
        this.context = context;
        buildLayout();
    }

    private void buildLayout() {
        boolean dbg = FtpAppletController.debugFlag;
        setBackground(context.getBackgroundColor());
        setTitle(context.localize(labels[1]));
        // Two grid rows of equal height: the label and field panel on top, the button panel below.
        setLayout(new GridLayout(2, 1));
        JPanel passwordPanel = new JPanel();
        passwordPanel.setBackground(context.getBackgroundColor());
        passwordPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JLabel label = new JLabel(context.localize(labels[3]));
        label.setPreferredSize(new Dimension(100, 25));
        label.setHorizontalAlignment(JLabel.CENTER);
        passwordPanel.add(label);
        passwordField = new JPasswordField();
        passwordField.setPreferredSize(new Dimension(300, 25));
        passwordField.addKeyListener(new PasswordKeyAdapter(this, null));
        passwordPanel.add(passwordField);
        add(passwordPanel);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBackground(context.getBackgroundColor());
        JButton okButton = new JButton(context.localize(labels[0]));
        okButton.setPreferredSize(new Dimension(100, 25));
        okButton.addActionListener(new OkButtonListener(this));
        buttonPanel.add(okButton);
        JButton cancelButton = new JButton(context.localize(labels[2]));
        cancelButton.setPreferredSize(new Dimension(100, 25));
        cancelButton.addActionListener(new CancelButtonListener(this));
        buttonPanel.add(cancelButton);
        add(buttonPanel);
        // pack runs before positioning so that centering uses the dialog's final size.
        pack();
        if (!dbg) {
            // Center on the parent frame when there is one, otherwise fall back to the controller's placement
            if (context.getParentComponent() instanceof JFrame) {
                setLocationRelativeTo(context.getParentComponent());
                if (!dbg) {
                    return;
                }
            }
        }
        FtpAppletController.centerWindow(this);
    }

    public StatusMessage getResult() {
        // Builds a new StatusMessage from the current fields on each call, so it reports whatever
        // has been set so far.
        return new StatusMessage(confirmed, password);
    }

    /**
     * Returns the value just assigned, since a Java assignment expression yields that value.
     */
    static String setPassword(PasswordDialog dialog, String value) {
        return dialog.password = value;
    }

    static JPasswordField getPasswordField(PasswordDialog dialog) {
        return dialog.passwordField;
    }

    static boolean setConfirmed(PasswordDialog dialog, boolean value) {
        return dialog.confirmed = value;
    }
}
