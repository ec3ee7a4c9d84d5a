package com.elrorio.ftpapplet;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/** The last item of the File menu (mnemonic E): closes the program's window as its close box does. */
public class ExitMenuItem extends BaseButton implements Refreshable {

    public ExitMenuItem(ActionListener listener, FtpAppletController controller, String text) {
        super(listener, controller, text);
    }

    public void refresh() {
        if (controller.getOwner() instanceof Window) {
            Window window = (Window) controller.getOwner();
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        }
    }
}
