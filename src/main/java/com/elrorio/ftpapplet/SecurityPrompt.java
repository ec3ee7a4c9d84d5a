/*
 * Modal dialog that wraps the certificate in a CertificateInfo, lists eight of its fields in a
 * two-column table and offers three buttons. Each button writes a number into the controller's
 * verify state through setState and then disposes the dialog; the always button first passes the
 * certificate to the controller's trust method. The static accessors let helper listeners reach
 * the dialog, its table and its details area.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Shows the certificate of a server that is not yet trusted, one field a row,
 * and asks whether to accept it once, accept it always, or reject it. The
 * answer goes to the controller's verify state, which CertificateVerifier reads.
 */
public class SecurityPrompt extends JDialog {
    // the texts of the dialog are hidden
    private static final String TEXT_KEY = "";
    /**
     * Values written to the verify state; the reject listener writes 2.
     */
    private static final int ACCEPTED = 1;
    private static final int ACCEPTED_ONCE = 3;

    private final FtpAppletController controller;
    private final CertificateInfo certificate;
    private final JTable table;
    private final JTextArea detailsField = new JTextArea(3, 40);

    public SecurityPrompt(FtpAppletController controller, X509Certificate certificate, Frame owner) {
        super(owner, controller.getString(TEXT_KEY), true);
        this.controller = controller;
        this.certificate = new CertificateInfo(certificate);
        CertificateInfo info = this.certificate;
        String label = controller.getString(TEXT_KEY);
        // Eight rows in fixed order: subject, issuer, validity start and end, serial number,
        // version, algorithm and format; every label cell and both column headers use the same
        // text.
        table = new JTable(new Object[][] {{label, info.getSubject()}, {label, info.getIssuer()},
                {label, info.getNotBefore()}, {label, info.getNotAfter()}, {label, info.getSerialNumber()},
                {label, info.getVersion()}, {label, info.getAlgorithm()}, {label, info.getFormat()}},
                new Object[] {label, label});
        table.getColumnModel().getColumn(0).setCellRenderer(new TableCellLabelRenderer(this));
        table.getSelectionModel().addListSelectionListener(new SelectionLabelUpdater(this));
        detailsField.setEditable(false);
        detailsField.setLineWrap(true);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // First button: accept once, which writes state 3 and does not call trust.
        buttons.add(button(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                answer(ACCEPTED_ONCE);
            }
        }));
        buttons.add(button(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Trust is recorded before the state is set and the dialog disposed.
                FtpAppletController.trust(SecurityPrompt.this.controller, SecurityPrompt.this.certificate);
                answer(ACCEPTED);
            }
        }));
        buttons.add(button(new RejectCertificateListener(this)));
        getContentPane().add(new JScrollPane(table), BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(detailsField), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Closing from the window frame disposes the dialog without calling setState, so the
        // verify state keeps whatever value it held before.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    private JButton button(ActionListener listener) {
        JButton button = new JButton(controller.getString(TEXT_KEY));
        button.addActionListener(listener);
        return button;
    }

    /**
     * The state is written before dispose, so it is already in place once the dialog has closed.
     */
    private void answer(int state) {
        setState(state);
        dispose();
    }

    /** Sets the verify state of the controller. */
    void setState(int state) {
        FtpAppletController.setVerifyState(controller, state);
    }

    static SecurityPrompt getPrompt(SecurityPrompt prompt) {
        return prompt;
    }

    /** Closes the prompt after the answer. */
    static void closePrompt(SecurityPrompt prompt) {
        prompt.dispose();
    }

    static JTable getTable(SecurityPrompt prompt) {
        return prompt.table;
    }

    static JTextComponent getDetailsField(SecurityPrompt prompt) {
        return prompt.detailsField;
    }
}
