package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Shows the host and the fingerprint of a server's key that is not yet known
 * and hands the user's answer (accept and save, accept once, reject) to a
 * {@link HostKeyDecisionListener}. The prompt is modal; it is shown on the
 * event thread and {@link #showPrompt} returns when it is closed.
 */
public class HostKeyPrompt extends JDialog {
    // the texts of the dialog are hidden
    private static final String TEXT_KEY = "";

    private final JTextField hostField = new JTextField(30);
    private final JTextField fingerprintField = new JTextField(50);
    private HostKeyDecisionListener listener;

    public HostKeyPrompt(Component parent, FtpAppletController controller) {
        super(parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent),
                controller.getString(TEXT_KEY), ModalityType.APPLICATION_MODAL);
        hostField.setEditable(false);
        fingerprintField.setEditable(false);
        JPanel fields = new JPanel(new GridLayout(2, 1));
        fields.add(hostField);
        fields.add(fingerprintField);
        JButton[] buttons = {new JButton(controller.getString(TEXT_KEY)),
                new JButton(controller.getString(TEXT_KEY)), new JButton(controller.getString(TEXT_KEY))};
        buttons[0].addActionListener(e -> listener.acceptAndSave(this));
        buttons[1].addActionListener(e -> listener.acceptOnce(this));
        buttons[2].addActionListener(e -> listener.reject(this));
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton button : buttons) {
            buttonPanel.add(button);
        }
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // closed without an answer, the key counts as not accepted
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    public void setHost(String host) {
        hostField.setText(host);
    }

    public void setFingerprint(String fingerprint) {
        fingerprintField.setText(fingerprint);
    }

    /** Shows the prompt and waits until the user has answered. */
    public void showPrompt(HostKeyDecisionListener listener) {
        this.listener = listener;
        Runnable show = () -> {
            pack();
            setLocationRelativeTo(getOwner());
            setVisible(true);
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(show);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void close() {
        setVisible(false);
        dispose();
    }
}
