package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.TransferException;
import com.elrorio.inet.ssl.CertificateHandler;

import javax.net.ssl.SSLSession;

class CertificateVerifier implements CertificateHandler {

  final CertificateInfo verifier;
  final FtpAppletController application;

  CertificateVerifier(FtpAppletController application, CertificateInfo verifier) {
    this.application = application;
    this.verifier = verifier;
  }

  public synchronized boolean isTrusted() {
    boolean bool =FtpAppletController.bypass;
    boolean bool1 = false;
    if ((bool) || (FtpAppletController.isVerifying(this.application))) {
      bool1 = FtpAppletController.getVerifyState(this.application) == 1;
    }
    if ((bool) || (!bool1)) {
      bool1 = FtpAppletController.isVerifying(this.application);
      if ((!bool) && (bool1)) {
        {
          int verifyState = FtpAppletController.getVerifyState(this.application);
          bool1 = false;
          if ((bool) || (verifyState == 3)) {
            bool1 = true;
            FtpAppletController.resetVerifyState(this.application);
          }
        }
      }
    }
    return bool1;
  }

  public synchronized void checkSession(SSLSession paramSSLSession) {
    boolean bool = FtpAppletController.bypass;
    try {
      FtpAppletController.setVerifying(this.application, true);
      if ((!bool) && (FtpAppletController.getVerifyState(this.application) != 0)) {
        return;
      }
      FtpAppletController.setPeerCertificates(this.application,
          paramSSLSession.getPeerCertificates());
      if ((bool) || (this.verifier != null)) {
        if (verifyWith(this.verifier)) return;
      }
      java.awt.Frame localAppFrame = this.application.getOwnerFrame();
      FtpAppletController.setSecurityPrompt(this.application, new SecurityPrompt(this.application, FtpAppletController.getCertificates(this.application)[0], localAppFrame));
      FtpAppletController.showSecurityPrompt(FtpAppletController.getSecurityPrompt(this.application));
      FtpAppletController.getSecurityPrompt(this.application).setVisible(true);
    } catch (Exception localException) {
      try {
        FtpAppletController.getTransfer(this.application).reconnect();
      } catch (TransferException localTransferException) {
        localTransferException.printStackTrace();
      }
    }
  }

  private boolean verifyWith(CertificateInfo paramCertificateInfo) {
    boolean bool = false;
    CertificateInfo localCertificateInfo = new CertificateInfo(
        FtpAppletController.getCertificates(this.application)[0]);
    if (paramCertificateInfo.matches(localCertificateInfo)) {
      bool = true;
      FtpAppletController.setVerifyState(this.application, 1);
    }
    return bool;
  }

}
