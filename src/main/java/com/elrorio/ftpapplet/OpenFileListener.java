/*
 * Loads the file named in a text field when an action fires; a null or empty path does nothing.
 * Otherwise the path is fetched through ResourceFetcher, and only a cached result goes on. In that
 * case the source is stored on the window and in preferences, and the window is refreshed and
 * closed. The active state is then cleared and saved, and the application loads the cached file.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.preferences.AppPreferences;
import com.elrorio.ftpapplet.preferences.PreferenceKey;
import com.elrorio.ftpapplet.registry.Registry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JTextField;

class OpenFileListener implements ActionListener {

    final JTextField pathField;
    final ConnectionWindow parent;

    OpenFileListener(ConnectionWindow parent, JTextField pathField) {
        this.parent = parent;
        this.pathField = pathField;
    }

    @Override
	public void actionPerformed(ActionEvent ev) {
        String path;
        boolean dbg = FtpAppletController.debugFlag;
        path = pathField.getText();
        if (!dbg) {
            if (path == null) {
                return;
            }
            if (path.length() <= 0) {
                return;
            }
            // Assigned before fetch is called, so the static application field is already set when
            // the fetch starts.
            ResourceFetcher.application = ConnectionWindow.getApplication(parent);
        }
        ResourceFetcher fetcher = ResourceFetcher.fetch(path, null);
        if (!dbg && !fetcher.isCached()) {
            return;
        }
        try {
            File cachedFile = fetcher.getFile();
            // The source is stored on the window first, because the preference write on the next
            // line reads it back from the window.
            ConnectionWindow.setSource(parent, fetcher.getSource());
            AppPreferences.store(PreferenceKey.SOURCE_PATH, ConnectionWindow.getSource(parent));
            ConnectionWindow.refresh(parent);
            ConnectionWindow.close(parent);
            Registry.active = false;
            AppPreferences.storeFlag(Registry.active, "", "", PreferenceKey.STATE_FLAG);
            ConnectionWindow.getApplication(parent).loadFile(cachedFile, true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
