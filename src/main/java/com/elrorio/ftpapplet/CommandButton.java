/*
 * A BaseButton whose refresh asks the controller to redraw its view, so the button can serve
 * wherever a Refreshable is refreshed.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class CommandButton extends BaseButton implements Refreshable {

  public CommandButton(ActionListener listener,
      FtpAppletController controller, String text) {
    super(listener, controller, text);
    this.application = controller;
  }

  public void refresh() {
    this.application.refreshView();
  }
}
