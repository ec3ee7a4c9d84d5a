/*
 * Decides whether an SSL peer is trusted, using verification state kept on the controller.
 * checkSession records the peer certificates and compares the first one with a stored trusted
 * certificate. If that does not match, it shows a SecurityPrompt, and isTrusted later reads the
 * state that results. A state of 0 lets checkSession examine the session, 1 means a match, and 3
 * grants trust once before the state is reset. Both public methods are synchronized on this
 * verifier.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.TransferException;
import com.elrorio.inet.ssl.CertificateHandler;

import javax.net.ssl.SSLSession;

class CertificateVerifier implements CertificateHandler {

  final CertificateInfo trustedCertificate;
  final FtpAppletController application;

  CertificateVerifier(FtpAppletController application, CertificateInfo trustedCertificate) {
    this.application = application;
    this.trustedCertificate = trustedCertificate;
  }

  /**
   * With bypass false, the result is true only while verifying and the state is 1 or 3. A state of
   * 3 is reset after being read, so it grants trust to one call only. When not verifying, the
   * result is false.
   */
  public synchronized boolean isTrusted() {
    boolean bypass =FtpAppletController.bypass;
    boolean trusted = false;
    if ((bypass) || (FtpAppletController.isVerifying(this.application))) {
      trusted = FtpAppletController.getVerifyState(this.application) == 1;
    }
    if ((bypass) || (!trusted)) {
      trusted = FtpAppletController.isVerifying(this.application);
      if ((!bypass) && (trusted)) {
        {
          int verifyState = FtpAppletController.getVerifyState(this.application);
          trusted = false;
          if ((bypass) || (verifyState == 3)) {
            trusted = true;
            FtpAppletController.resetVerifyState(this.application);
          }
        }
      }
    }
    return trusted;
  }

  public synchronized void checkSession(SSLSession session) {
    boolean bypass = FtpAppletController.bypass;
    try {
      FtpAppletController.setVerifying(this.application, true);
      // A nonzero state means an earlier check has already decided or is pending, so the session
      // is not examined again.
      if ((!bypass) && (FtpAppletController.getVerifyState(this.application) != 0)) {
        return;
      }
      FtpAppletController.setPeerCertificates(this.application,
          session.getPeerCertificates());
      if ((bypass) || (this.trustedCertificate != null)) {
        // When the stored certificate matches, verifyWith has already set the state to 1 and no
        // prompt is shown.
        if (verifyWith(this.trustedCertificate)) return;
      }
      java.awt.Frame owner = this.application.getOwnerFrame();
      // The prompt is built from the first peer certificate and is owned by the controller's owner
      // frame.
      FtpAppletController.setSecurityPrompt(this.application, new SecurityPrompt(this.application, FtpAppletController.getCertificates(this.application)[0], owner));
      FtpAppletController.showSecurityPrompt(FtpAppletController.getSecurityPrompt(this.application));
      FtpAppletController.getSecurityPrompt(this.application).setVisible(true);
    } catch (Exception e) {
      // Any failure while reading certificates or prompting makes the controller's transfer
      // reconnect; a failed reconnect is only printed.
      try {
        FtpAppletController.getTransfer(this.application).reconnect();
      } catch (TransferException reconnectError) {
        reconnectError.printStackTrace();
      }
    }
  }

  /**
   * Wraps the first recorded peer certificate and sets the state to 1 only when expected matches
   * it. Expected must not be null.
   */
  private boolean verifyWith(CertificateInfo expected) {
    boolean matched = false;
    CertificateInfo peer = new CertificateInfo(
        FtpAppletController.getCertificates(this.application)[0]);
    if (expected.matches(peer)) {
      matched = true;
      FtpAppletController.setVerifyState(this.application, 1);
    }
    return matched;
  }

}
