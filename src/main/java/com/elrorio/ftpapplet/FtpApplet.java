/*
 * Runs the program inside a web page: init registers the BouncyCastle provider, makes the
 * controller, loads the texts, builds the panes and lists the local default folder, and start
 * launches StartupThread. The upper split holds the local and remote panes, each with its path
 * field and status bar; the lower part holds the mode radio buttons, the transfer panel and the
 * connect, disconnect and help buttons. Each control built here with this as its listener sends
 * its event back, and refresh on the source runs its action.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.security.Security;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.elrorio.ftpapplet.table.MainWindow;
import com.elrorio.ftpapplet.transfer.AppState;

/**
 * The program as an applet: the same panes as the desktop window, in the page.
 */
public class FtpApplet extends JApplet implements ActionListener, ItemListener {

    // the button texts' keys are hidden
    private static final String CONNECT_KEY = "";
    private static final String DISCONNECT_KEY = "";
    private static final String HELP_KEY = "";

    /** The width a settings form takes when the page sets none: the applet's own. */
    public static int defaultWidth;

    private FtpAppletController controller;
    private TextResources resources;
    private JPanel mainPanel;
    private FileTablePanel fileTable;
    private DirectoryView directoryView;
    private StatusBar leftStatus;
    private StatusBar rightStatus;
    private ConnectButton leftButton;
    private DisconnectButton rightButton;

    public void init() {
        // Registered first, before any session or dialog can need it.
        Security.addProvider(new BouncyCastleProvider());
        // The applet's width from the page; the site form uses it, since isPanelWidthSet is false
        // for an applet.
        defaultWidth = getWidth();
        controller = new FtpAppletController();
        controller.setParentContainer(this);
        AppState.controller = controller;
        resources = new TextResources(getCodeBase(), controller, false);
        // A failed load is only printed, and init goes on.
        try {
            resources.loadFromBase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        controller.setTextResources(resources);
        getContentPane().add(createContent(), BorderLayout.CENTER);
        // Runs once the panes exist; true lists the platform's default folder in the local pane at
        // once.
        try {
            controller.openDefaultDirectory(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        // A new StartupThread on every start, which the browser may call more than once.
        new StartupThread(this).start();
    }

    private JComponent createContent() {
        fileTable = new FileTablePanel(controller, resources);
        directoryView = new DirectoryView(controller, resources);
        leftStatus = new StatusBar(true, controller);
        // The right status bar is the one getStatusBar returns, so connection messages and the
        // busy state of beginOperation show there.
        controller.setLocalStatusBar(leftStatus);
        rightStatus = new StatusBar(false, controller);
        controller.setRemoteStatusBar(rightStatus);
        JSplitPane files = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pane(fileTable, leftStatus, false),
                pane(directoryView, rightStatus, true));
        // 0.5 gives each pane half of any extra width.
        files.setResizeWeight(0.5);

        JPanel radioPanel = new JPanel(new FlowLayout());
        radioPanel.setBackground(controller.getBackgroundColor());
        ButtonGroup group = new ButtonGroup();
        ControllerRadioButton standard = new ControllerRadioButton(this, controller, group);
        ThemedRadioButton reversed = new ThemedRadioButton(this, controller, group);
        group.add(standard);
        group.add(reversed);
        // Reversed is added first so it sits left of standard; standard starts selected, so
        // handleRadioSelection yields STANDARD.
        radioPanel.add(reversed);
        radioPanel.add(standard);
        group.setSelected(standard.getModel(), true);
        controller.setModePanel(radioPanel);

        leftButton = new ConnectButton(this, controller, resources.get(CONNECT_KEY));
        rightButton = new DisconnectButton(this, controller, resources.get(DISCONNECT_KEY));
        // Disabled until a session opens; the controller enables it through setDisconnectEnabled.
        rightButton.setEnabled(false);
        JPanel buttonPanel = new JPanel(new GridLayout(1, 3));
        buttonPanel.add(leftButton);
        buttonPanel.add(rightButton);
        // help: the controller's document URL, shown by the browser
        buttonPanel.add(new ShowDocumentAction(this, controller, resources.get(HELP_KEY)));

        MainWindow mainWindow = new MainWindow(controller);
        // Registered so log and the transfer threads reach the transfer panel; report logs only
        // once this is set.
        controller.setMainWindow(mainWindow);
        JPanel lower = new JPanel(new BorderLayout());
        lower.add(radioPanel, BorderLayout.NORTH);
        lower.add(mainWindow, BorderLayout.CENTER);
        lower.add(buttonPanel, BorderLayout.SOUTH);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, files, lower);
        split.addPropertyChangeListener(new AppletResizeListener(this, null));
        split.setResizeWeight(0.5);
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(split, BorderLayout.CENTER);
        return mainPanel;
    }

    private JPanel pane(JComponent list, StatusBar status, boolean remote) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(controller.getBackgroundColor());
        panel.add(new FormPanel(new LabelComponent(controller, this, remote), controller.getBackgroundColor(),
                controller), BorderLayout.NORTH);
        panel.add(list, BorderLayout.CENTER);
        // The status bar is added only when the controller shows status text, though it is made
        // and registered either way.
        if (controller.isStatusBarVisible()) {
            panel.add(status, BorderLayout.SOUTH);
        }
        // JSplitPane keeps each pane at least 200 by 100 when the divider moves.
        panel.setMinimumSize(new Dimension(200, 100));
        return panel;
    }

    static JComponent getMainPanel(FtpApplet applet) {
        return applet.mainPanel;
    }

    public void actionPerformed(ActionEvent evt) {
        ((Refreshable) evt.getSource()).refresh();
    }

    public void itemStateChanged(ItemEvent evt) {
        ((Refreshable) evt.getSource()).refresh();
    }

    public void disableControls() {
        // Only the left status bar shows busy; in both panes the popup's open and delete items
        // stay off until enableControls.
        leftStatus.showBusy();
        fileTable.getPopupMenu().setOpenEnabled(false);
        fileTable.getPopupMenu().setDeleteEnabled(false);
        directoryView.getPopupMenu().setOpenEnabled(false);
        directoryView.getPopupMenu().setDeleteEnabled(false);
    }

    public void enableControls() {
        leftStatus.showIdle();
        fileTable.getPopupMenu().setOpenEnabled(true);
        fileTable.getPopupMenu().setDeleteEnabled(true);
        directoryView.getPopupMenu().setOpenEnabled(true);
        directoryView.getPopupMenu().setDeleteEnabled(true);
    }

    public void refreshTexts() {
        // Re-reads the column names, the connect and disconnect texts and both status bars' texts
        // from resources.
        directoryView.refreshColumns();
        fileTable.refreshColumns();
        leftButton.setText(resources.get(CONNECT_KEY));
        rightButton.setText(resources.get(DISCONNECT_KEY));
        leftStatus.refreshTexts();
        rightStatus.refreshTexts();
    }
}
