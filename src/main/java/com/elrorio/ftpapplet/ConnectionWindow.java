/*
 * Non-modal go-to dialog with one path field and Browse, Open and Submit buttons. The last source
 * comes from the SOURCE_PATH preference and is put into the field when the window is built. Each
 * listener gets this window and works through its static accessors to read or set the source,
 * refresh the field, hide the window or submit the fetched document.
 */
package com.elrorio.ftpapplet;

import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;

import com.elrorio.ftpapplet.preferences.AppPreferences;
import com.elrorio.ftpapplet.preferences.PreferenceKey;

/**
 * The go-to window: a path or URL, Browse, Open (the controller goes to what was fetched)
 * and Submit (sends the fetched document back). It remembers the last source.
 */
public class ConnectionWindow extends JDialog {

    // the texts' key is hidden
    private static final String TEXT_KEY = "";

    private final FtpAppletController application;
    private final JTextField pathField = new JTextField(30);
    /**
     * Read from the preferences when the window is made; refresh copies it into the path field.
     */
    private String source = AppPreferences.get(PreferenceKey.SOURCE_PATH);

    public ConnectionWindow(FtpAppletController application, JFrame owner) {
        super(owner, application.getString(TEXT_KEY), false);
        this.application = application;
        getContentPane().setLayout(new FlowLayout());
        getContentPane().setBackground(application.getBackgroundColor());
        getContentPane().add(pathField);
        JButton browse = new JButton(application.getString(TEXT_KEY));
        browse.addActionListener(new FileChooserListener(this, new JFileChooser(), pathField));
        JButton open = new JButton(application.getString(TEXT_KEY));
        open.addActionListener(new OpenFileListener(this, pathField));
        JButton submit = new JButton(application.getString(TEXT_KEY));
        submit.addActionListener(new SubmitActionListener(this));
        getContentPane().add(browse);
        getContentPane().add(open);
        getContentPane().add(submit);
        refresh(this);
        pack();
    }

    /** The folder of the last source opened here, or null. */
    public File getLastDirectory() {
        // With no source yet there is no folder to offer.
        if (source == null || source.length() == 0) {
            return null;
        }
        File f = new File(source);
        // A folder is returned as it is. Anything else, including a path that does not exist,
        // gives its parent: /data/a.txt gives /data, and a bare name with no parent folder gives
        // null.
        return f.isDirectory() ? f : f.getParentFile();
    }

    static FtpAppletController getApplication(ConnectionWindow window) {
        return window.application;
    }

    static String getSource(ConnectionWindow window) {
        return window.source;
    }

    static void setSource(ConnectionWindow window, String source) {
        window.source = source;
    }

    static void refresh(ConnectionWindow window) {
        // A null source leaves the field empty.
        window.pathField.setText(window.source);
    }

    static void close(ConnectionWindow window) {
        // The window is only hidden, not disposed, so the same window and its source can be shown
        // again.
        window.setVisible(false);
    }

    /** Whether a fetched document is there to be sent back. */
    static boolean hasFetchedDocument(ConnectionWindow window) {
        return ResourceFetcher.current != null;
    }

    static void submitDocument(ConnectionWindow window) {
        try {
            // If nothing was fetched, current is null; the resulting exception lands in this catch
            // and shows the error dialog.
            ResourceFetcher.upload(ResourceFetcher.current.getFile());
        } catch (Exception e) {
            e.printStackTrace();
            ErrorDialogs.showError(window.application);
        }
    }
}
