/*
 * Listener that sets the prompt's verify state to 2, a value other than ACCEPTED (1) or
 * ACCEPTED_ONCE (3), and then disposes the prompt.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RejectCertificateListener implements ActionListener {

    RejectCertificateListener(SecurityPrompt sp) {
        this.sp = sp;
    }

    public void actionPerformed(ActionEvent e) {
        SecurityPrompt.getPrompt(sp).setState(3 - 1);
        SecurityPrompt.closePrompt(sp);
    }

    final SecurityPrompt sp;
}
