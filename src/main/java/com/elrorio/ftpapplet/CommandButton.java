package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class CommandButton extends BaseButton implements Refreshable {

  public CommandButton(ActionListener paramActionListener,
      FtpAppletController paramFtpAppletController, String paramString) {
    super(paramActionListener, paramFtpAppletController, paramString);
    this.application = paramFtpAppletController;
  }

  public void refresh() {
    this.application.refreshView();
  }
}
