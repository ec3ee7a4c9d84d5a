/*
 * Checks an SSH server's host key during connection by formatting it as an OpenSSH-style
 * fingerprint. When the controller says that fingerprint needs confirmation, it shows a
 * HostKeyPrompt. The prompt calls back one of the three HostKeyDecisionListener methods, which set
 * accepted and close the prompt. verify then throws VerificationException unless accepted is true.
 * Accept-and-save writes the fingerprint into the connection settings and persists them through
 * the controller's connection task; reject marks the controller cancelled.
 */
package com.elrorio.ftpapplet;

import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.inet.ssh.util.KeyFingerprintFormatter;
import com.elrorio.inet.ssh.util.OpenSSHFingerprintFormatter;

import java.net.InetAddress;

import javax.swing.JOptionPane;

public class HostKeyConfirmer implements HostKeyVerifier,
        HostKeyDecisionListener {

    private final FtpAppletController controller;
    private final com.elrorio.ftpapplet.settings.ConnectionSettings session;
    private final KeyFingerprintFormatter fingerprintFormatter;
    private final HostKeyPrompt prompt;
    /**
     * fingerprint and accepted carry one verification's state from verify to the listener
     * callbacks.
     */
    private String fingerprint;
    private boolean accepted;

    public HostKeyConfirmer(FtpAppletController controller,
            com.elrorio.ftpapplet.settings.ConnectionSettings session) {
        this.controller = controller;
        this.session = session;
        this.fingerprintFormatter = new OpenSSHFingerprintFormatter();
        this.prompt = new HostKeyPrompt(this.controller.getDialogParent(),
                this.controller);
    }

    public void verify(InetAddress address, byte[] hostKey)
            throws VerificationException {
        fingerprint = this.fingerprintFormatter.format(hostKey);
        // A fingerprint the controller does not flag skips the prompt, and verify returns without
        // throwing.
        if (controller.needsHostKeyConfirmation(fingerprint)) {
            // Reset before prompting so that an acceptance from an earlier key cannot carry over
            // if no callback runs.
            this.accepted = false;
            this.prompt.setHost(address.getHostAddress());
            this.prompt.setFingerprint(fingerprint);
            prompt.showPrompt(this);
            // Reads accepted as soon as showPrompt returns, so a callback must already have run
            // for the key to pass.
            checkAccepted();
        }
    }

    public void acceptAndSave(HostKeyPrompt source) {
        this.accepted = true;
        storeFingerprint();
        source.close();
    }

    public void acceptOnce(HostKeyPrompt source) {
        this.accepted = true;
        source.close();
    }

    public void reject(HostKeyPrompt source) {
        this.accepted = false;
        cancelConnection();
        source.close();
    }

    private void checkAccepted() throws VerificationException {
        if (!this.accepted) {
            throw new VerificationException();
        }
    }

    private void storeFingerprint() {
        // Stored in the settings first so that update and save persist the new fingerprint.
        session.setFingerprint(this.fingerprint);
        com.elrorio.ftpapplet.sites.SiteRepository task =
                (com.elrorio.ftpapplet.sites.SiteRepository) controller.getConnectionTask();
        // A failed update or save only shows a message; accepted stays true, so verify still lets
        // the connection proceed.
        try {
            task.update(session);
            task.save();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(controller.getDialogParent(),
                    strings[1]);
        }
    }

    private void cancelConnection() {
        // Marks the controller cancelled and reports it in the status bar with text looked up from
        // strings[0].
        controller.setCancelled(true);
        controller.getStatusBar().setStatus(controller.getString(strings[0]));
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its index modulo 5 from five fixed values.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{
        decode(""), // NOI18N
        decode(""), // NOI18N
    };
}
