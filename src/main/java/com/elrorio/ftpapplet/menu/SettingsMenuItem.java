package com.elrorio.ftpapplet.menu;

import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import com.elrorio.ftpapplet.BaseButton;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.Refreshable;
import com.elrorio.ftpapplet.preferences.AppPreferences;
import com.elrorio.ftpapplet.preferences.PreferenceKey;

/**
 * File menu, settings: chooses the look and feel among the installed ones; the choice is
 * stored and taken at the next start.
 */
public class SettingsMenuItem extends BaseButton implements Refreshable {

    public SettingsMenuItem(ActionListener listener, FtpAppletController controller, String text) {
        super(listener, controller, text);
    }

    public void refresh() {
        UIManager.LookAndFeelInfo[] installed = UIManager.getInstalledLookAndFeels();
        String[] names = new String[installed.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = installed[i].getName();
        }
        Object chosen = JOptionPane.showInputDialog(controller.getApplet(), null, getText(),
                JOptionPane.QUESTION_MESSAGE, null, names, AppPreferences.get(PreferenceKey.LOOK_AND_FEEL));
        if (chosen != null) {
            AppPreferences.store(PreferenceKey.LOOK_AND_FEEL, chosen.toString());
        }
    }
}
