/*
 * A menu entry whose refresh opens a new site dialog for the controller each time; failures while
 * building or showing it are printed and reported in an error dialog.
 */
package com.elrorio.ftpapplet.menu;

import java.awt.event.ActionListener;

import com.elrorio.ftpapplet.BaseButton;
import com.elrorio.ftpapplet.ErrorDialogs;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.Refreshable;
import com.elrorio.ftpapplet.sites.SiteDialog;

/** File menu, settings: opens the site list, the connection settings of the saved sites. */
public class SettingsMenuItem extends BaseButton implements Refreshable {

    public SettingsMenuItem(ActionListener listener, FtpAppletController controller, String text) {
        super(listener, controller, text);
    }

    public void refresh() {
        try {
            new SiteDialog(controller).setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorDialogs.showError(controller);
        }
    }
}
