package com.elrorio.ftpapplet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import com.elrorio.ftpapplet.table.MainWindow;
import com.elrorio.ftpapplet.table.TextAreaPrintStream;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

/**
 * The hub of the program: the window's pieces register here, and the rest of
 * the code asks it for the owner, texts, looks, options and actions.
 */
public class FtpAppletController {

    // opaque predicates left by the obfuscator: they stay false
    public static boolean bypass;
    public static boolean debugFlag;
    public static boolean skipChecks;
    public static boolean flag;
    public static boolean gate;
    public static boolean flowFlag;

    // the look and feel's licence code: no key is held
    public static String ALLOY_LICENSE_CODE = null;

    private static AppFrame desktopFrame;
    private Container owner;
    private TextResources resources;
    private SessionSettings settings;
    private StatusBar localStatusBar;
    private StatusBar remoteStatusBar;
    private JPanel modePanel;
    private ButtonGroup buttonGroup;
    private ControllerRadioButton standardRadio;
    private ThemedRadioButton reversedRadio;
    private ThemeMode themeMode = ThemeMode.STANDARD;
    private Color backgroundColor;

    private boolean showToolbar;
    private boolean showStatusText = true;
    private boolean allowUpload = true;
    private boolean allowDownload = true;
    private boolean allowDelete = true;
    private int retryCount;
    private boolean allowRename = true;
    private boolean allowCreateDirectory = true;
    private boolean showHiddenFiles;
    private boolean allowChangeDirectory = true;
    private boolean showLocalFiles = true;
    private boolean showRemoteFiles = true;
    private boolean showFileSize = true;
    private boolean showFileDate = true;
    private boolean showFileType = true;
    private boolean showPermissions = true;
    private boolean confirmOverwrite = true;
    private boolean confirmDelete = true;
    private String defaultTransferType;
    private boolean sortFolders = true;
    private int uploadBufferSize;
    private int downloadBufferSize;
    private int bufferSize;
    private boolean passiveMode = true;
    private boolean resizableColumns = true;
    private boolean autoRefresh;
    private File startDirectory;

    private boolean aboutTextEnabled = true;
    private boolean notifyEnabled = true;
    private boolean popupEnabled = true;

    private boolean uploadEnabled;
    private boolean downloadEnabled;
    private boolean renameEnabled;
    private boolean deleteEnabled;
    private boolean makeDirEnabled;
    private boolean folderOpenEnabled;

    public FtpAppletController() {
    }

    // ---- registration

    public void setParentContainer(Container container) {
        owner = container;
    }

    public void registerRadioButton(ControllerRadioButton button) {
        standardRadio = button;
    }

    public void registerRadioButton(ThemedRadioButton button) {
        reversedRadio = button;
    }

    public void registerButtonGroup(ButtonGroup group) {
        buttonGroup = group;
    }

    /** The desktop window, whose controls an operation disables while it runs. */
    public static void registerFrame(AppFrame appFrame) {
        desktopFrame = appFrame;
    }

    public void setModePanel(JPanel panel) {
        modePanel = panel;
    }

    public void setLocalStatusBar(StatusBar bar) {
        localStatusBar = bar;
    }

    public void setRemoteStatusBar(StatusBar bar) {
        remoteStatusBar = bar;
    }

    public void setTextResources(TextResources textResources) {
        resources = textResources;
    }

    public void applySettings(SessionSettings sessionSettings) {
        settings = sessionSettings;
    }

    // ---- the owner and the containers derived from it

    public Container getOwner() {
        return owner;
    }

    public Container getRootContainer() {
        return getOwner();
    }

    public Container getOwnerWindow() {
        return getOwner();
    }

    public Component getParentComponent() {
        return getOwner();
    }

    public Component getApplet() {
        return getOwner();
    }

    public Component getMainFrame() {
        return getOwner();
    }

    public Component getParentFrame() {
        return getOwner();
    }

    public Component getDialogParent() {
        return getOwner();
    }

    public Component getLocationAnchor() {
        return getOwner();
    }

    public Component getMainComponent() {
        return getOwner();
    }

    public Component getOverlayParent() {
        return getOwner();
    }

    public Frame getOwnerFrame() {
        Container c = getOwner();
        return c instanceof Frame ? (Frame) c : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, c);
    }

    public static void centerOnScreen(Window window) {
        window.setLocationRelativeTo(null);
    }

    public static void center(Window window) {
        centerOnScreen(window);
    }

    public static void centerWindow(Window window) {
        centerOnScreen(window);
    }

    // ---- texts

    public String getString(String key) {
        return resources == null ? key : resources.get(key);
    }

    public String getText(String key) {
        return getString(key);
    }

    public String getLocalizedText(String key) {
        return getString(key);
    }

    public String localize(String key) {
        return getString(key);
    }

    public String connecting(String key) {
        return getString(key);
    }

    public String getResourceString(String key) {
        return getString(key);
    }

    public String getMessage(String key) {
        return getString(key);
    }

    public String translate(String key) {
        return getString(key);
    }

    public TextResources getMessages() {
        return resources;
    }

    public TextResources getResources() {
        return resources;
    }

    // ---- looks

    public void setBackgroundColor(Color color) {
        backgroundColor = color;
    }

    public Color getBackgroundColor() {
        return backgroundColor != null ? backgroundColor : SystemColor.control;
    }

    public Color foregroundColor() {
        return getBackgroundColor();
    }

    public Color getPanelColor() {
        return getBackgroundColor();
    }

    public Color getLabelBackground() {
        return getBackgroundColor();
    }

    public Color getTextColor() {
        return SystemColor.controlText;
    }

    public Color getForegroundColor() {
        return getTextColor();
    }

    public Color radioTextColor() {
        return getTextColor();
    }

    public Color getLabelForeground() {
        return getTextColor();
    }

    public Color getFieldForeground() {
        return SystemColor.textText;
    }

    public Color getFieldBackground() {
        return SystemColor.text;
    }

    public Color borderColor() {
        return SystemColor.controlShadow;
    }

    public Color getGridColor() {
        return borderColor();
    }

    public Color focusColor() {
        return SystemColor.textHighlight;
    }

    public Color getSelectionBackground() {
        return SystemColor.textHighlight;
    }

    public Color getSelectionForeground() {
        return SystemColor.textHighlightText;
    }

    public Color getAlternateSelectionBackground() {
        return SystemColor.controlHighlight;
    }

    public int getDateAlignment() {
        return SwingConstants.LEFT;
    }

    public int getSizeAlignment() {
        return SwingConstants.RIGHT;
    }

    public int getHeaderAlignment() {
        return SwingConstants.CENTER;
    }

    public String getDateFormatPattern() {
        return ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)).toPattern();
    }

    public ThemeMode getThemeMode() {
        return themeMode;
    }

    /** The two mode radio buttons choose the theme mode. */
    public void handleRadioSelection() {
        themeMode = reversedRadio != null && reversedRadio.isSelected() ? ThemeMode.REVERSED : ThemeMode.STANDARD;
    }

    public void refreshRadioButtons() {
        handleRadioSelection();
    }

    // ---- parameters

    /** The applet's parameter when the owner is the applet, else the session settings' one. */
    public String getParameter(String name) {
        if (owner instanceof Applet) {
            return getSetting(name);
        }
        return settings == null ? null : settings.getParameter(name);
    }

    /** The applet's parameter; the desktop program has none of these settings. */
    public String getSetting(String name) {
        return owner instanceof Applet ? ((Applet) owner).getParameter(name) : null;
    }

    public SessionSettings getSettings() {
        return settings;
    }

    // ---- the desktop settings and the getters that read them

    public void setShowToolbar(boolean b) {
        showToolbar = b;
    }

    public void setShowStatusText(boolean b) {
        showStatusText = b;
    }

    public boolean isStatusBarVisible() {
        return showStatusText;
    }

    public void setAllowUpload(boolean b) {
        allowUpload = b;
    }

    public boolean isUploadAllowed() {
        return allowUpload;
    }

    public void setAllowDownload(boolean b) {
        allowDownload = b;
    }

    public boolean isDownloadAllowed() {
        return allowDownload;
    }

    public void setAllowDelete(boolean b) {
        allowDelete = b;
    }

    public boolean canDelete() {
        return allowDelete;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    public void setAllowRename(boolean b) {
        allowRename = b;
    }

    public boolean isRenameAllowed() {
        return allowRename;
    }

    public void setAllowCreateDirectory(boolean b) {
        allowCreateDirectory = b;
    }

    public void setShowHiddenFiles(boolean b) {
        showHiddenFiles = b;
    }

    public boolean isShowHiddenFiles() {
        return showHiddenFiles;
    }

    public void setAllowChangeDirectory(boolean b) {
        allowChangeDirectory = b;
    }

    public void setShowLocalFiles(boolean b) {
        showLocalFiles = b;
    }

    public void setShowRemoteFiles(boolean b) {
        showRemoteFiles = b;
    }

    public void setShowFileSize(boolean b) {
        showFileSize = b;
    }

    public void setShowFileDate(boolean b) {
        showFileDate = b;
    }

    public void setShowFileType(boolean b) {
        showFileType = b;
    }

    public void setShowPermissions(boolean b) {
        showPermissions = b;
    }

    public void setConfirmOverwrite(boolean b) {
        confirmOverwrite = b;
    }

    public void setConfirmDelete(boolean b) {
        confirmDelete = b;
    }

    public boolean isDeleteConfirmed() {
        return confirmDelete;
    }

    public void setDefaultTransferType(String type) {
        defaultTransferType = type;
    }

    public void setSortFolders(boolean b) {
        sortFolders = b;
    }

    public void setUploadBufferSize(int size) {
        uploadBufferSize = size;
    }

    public int getSendBufferSize() {
        return uploadBufferSize;
    }

    public void setDownloadBufferSize(int size) {
        downloadBufferSize = size;
    }

    public int getReceiveBufferSize() {
        return downloadBufferSize;
    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    public void setPassiveMode(boolean b) {
        passiveMode = b;
    }

    public boolean isPassive() {
        return passiveMode;
    }

    public void setResizableColumns(boolean b) {
        resizableColumns = b;
    }

    public void setAutoRefresh(boolean b) {
        autoRefresh = b;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setStartDirectory(File dir) {
        startDirectory = dir;
    }

    public boolean isAboutTextEnabled() {
        return aboutTextEnabled;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public boolean isPopupEnabled() {
        return popupEnabled;
    }

    // ---- what the selection allows now, and the context menus' items

    public void setUploadEnabled(boolean b) {
        uploadEnabled = b;
    }

    public void setDownloadEnabled(boolean b) {
        downloadEnabled = b;
    }

    public void setRenameEnabled(boolean b) {
        renameEnabled = b;
    }

    public void setDeleteEnabled(boolean b) {
        deleteEnabled = b;
    }

    public void setMakeDirEnabled(boolean b) {
        makeDirEnabled = b;
    }

    public void setFolderOpenEnabled(boolean b) {
        folderOpenEnabled = b;
    }

    public boolean isFirstItemEnabled() {
        return allowUpload;
    }

    public boolean isExtendedFirstItemEnabled() {
        return allowDownload;
    }

    public boolean isSecondItemEnabled() {
        return allowChangeDirectory;
    }

    public boolean isExtendedSecondItemEnabled() {
        return allowChangeDirectory;
    }

    public boolean isThirdItemEnabled() {
        return allowRename;
    }

    public boolean isExtendedThirdItemEnabled() {
        return allowRename;
    }

    public boolean isSharedItemsEnabled() {
        return allowCreateDirectory;
    }

    public boolean isExtendedCommandItemsEnabled() {
        return allowCreateDirectory;
    }

    // ---- the local pane: the path fields, listing, opening and deleting local files

    // the texts' keys are hidden
    private static final String CONFIRM_KEY = "";
    private static final String MESSAGE_KEY = "";

    private FileTablePanel localPanel;
    private ContextMenu localMenu;
    private LabelComponent localPathField;
    private LabelComponent remotePathField;
    private ConfirmDialog2 confirmDialog;
    private ConfirmDialog connectDialog;
    private DisconnectButton disconnectButton;
    private Runnable pendingAction;

    public void registerPanel(FileTablePanel panel, ContextMenu menu) {
        localPanel = panel;
        localMenu = menu;
    }

    void setPathField(LabelComponent field, boolean remote) {
        if (remote) {
            remotePathField = field;
        } else {
            localPathField = field;
        }
    }

    public JTextField getPathField() {
        return remotePathField;
    }

    public int getViewportHeight() {
        return Toolkit.getDefaultToolkit().getScreenSize().height / 4;
    }

    /** Shows the folder in the local pane; lists it now when asked. */
    public void openLocalDirectory(File dir, boolean list) throws IOException {
        File folder = dir.getCanonicalFile();
        localPanel.setCurrentDirectory(folder);
        if (localPathField != null) {
            localPathField.setText(folder.getPath());
        }
        if (list) {
            localPanel.refresh();
        }
    }

    public void openDefaultDirectory(boolean list) throws IOException {
        openLocalDirectory(FileSystemView.getFileSystemView().getDefaultDirectory(), list);
    }

    public void navigate(File dir) {
        try {
            openLocalDirectory(dir, true);
        } catch (IOException e) {
            showError(getString(MESSAGE_KEY), e.getMessage());
        }
    }

    /** Goes to what the go-to window opened: the folder, or the folder of the file. */
    public void loadFile(File file, boolean list) throws IOException {
        openLocalDirectory(file.isDirectory() ? file : file.getAbsoluteFile().getParentFile(), list);
    }

    /** Lists the local pane's folder again. */
    public void refreshListing() {
        if (localPanel != null && localPanel.getCurrentDirectory() != null) {
            localPanel.refresh();
        }
    }

    public void refreshViews() {
        refreshListing();
    }

    /** The local files selected in the pane, without the parent row. */
    private Vector<File> selectedLocalFiles() {
        Vector<File> files = new Vector<File>();
        for (int row : localPanel.getTable().getSelectedRows()) {
            FileEntry entry = (FileEntry) localPanel.getTableModel().getValueAt(row, 1);
            if (!entry.getName().equals(FileTable.PARENT_NAME)) {
                files.add(new File(localPanel.getCurrentDirectory(), entry.getName()));
            }
        }
        return files;
    }

    /** Opens the selected local file with the desktop's program for it. */
    public void openSelectedFolder() {
        Vector<File> files = selectedLocalFiles();
        if (files.size() == 1 && Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().open(files.get(0));
            } catch (IOException e) {
                showError(getString(MESSAGE_KEY), e.getMessage());
            }
        }
    }

    /** Deletes the selected local files and folders, after the confirmation when it is asked for. */
    public void deleteSelected() {
        final Vector<File> files = selectedLocalFiles();
        if (!files.isEmpty()) {
            confirm(() -> {
                for (File f : files) {
                    delete(f);
                }
                refreshListing();
            });
        }
    }

    private static void delete(File f) {
        File[] children = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }

    /** Runs the action once the user confirms it, when deleting is to be confirmed. */
    private void confirm(Runnable action) {
        pendingAction = action;
        if (isDeleteConfirmed()) {
            Frame frame = getOwnerFrame();
            new ConfirmDialog2(this, false, frame instanceof JFrame ? (JFrame) frame : null,
                    getString(CONFIRM_KEY)).setVisible(true);
        } else {
            onDialogConfirmed();
        }
    }

    public void register(ConfirmDialog2 dialog) {
        confirmDialog = dialog;
    }

    public void track(ConfirmDialog dialog) {
        connectDialog = dialog;
    }

    void registerDisconnectButton(DisconnectButton button) {
        disconnectButton = button;
    }

    /** The window's Disconnect button is usable while a session is open (the window starts it disabled). */
    void setDisconnectEnabled(boolean enabled) {
        if (disconnectButton != null) {
            disconnectButton.setEnabled(enabled);
        }
    }

    /** OK of the confirmation: runs what it confirmed. */
    public void onDialogConfirmed() {
        Runnable action = pendingAction;
        pendingAction = null;
        if (action != null) {
            action.run();
        }
    }

    public void openSelectedUrl() {
        onDialogConfirmed();
    }

    // ---- the transfer panel

    private MainWindow mainWindow;

    public void setMainWindow(MainWindow window) {
        mainWindow = window;
    }

    /** The transfer panel, where the transfer threads report. */
    public MainWindow getStatusView() {
        return mainWindow;
    }

    public TextAreaPrintStream getLogger() {
        return mainWindow.getLogger();
    }

    /** The transfers of a list have ended: both panes list again. */
    public void notifyFinished() {
        refreshListing();
        if (getTransfer() != null && getTransfer().isOpen()) {
            refreshRemoteView();
        }
    }

    /** Whether TransferThread gives the session its local folder back and flushes the log at its end. */
    public boolean restoresAfterTransfer() {
        return isLoggingEnabled();
    }

    // ---- the remote pane: its listing state, and the actions of the context menus and drag and drop

    private DirectoryView remoteView;
    private String workingDirectory;
    private String currentDirectory;
    private final Hashtable directoryCache = new Hashtable();
    private boolean cacheEnabled;
    private boolean useListCommand;
    private boolean listCommandActive;
    private String includeFilter;
    private String excludeFilter;
    private boolean filterInverted;
    private boolean extendedMode;
    private long reconnectDelay;

    void registerView(DirectoryView view) {
        remoteView = view;
    }

    public void setWorkingDirectory(String dir) {
        workingDirectory = dir;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setCurrentDirectory(String dir) {
        currentDirectory = dir;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public Hashtable getDirectoryCache() {
        return directoryCache;
    }

    public Hashtable getCache() {
        return getDirectoryCache();
    }

    public boolean usesListCommand() {
        return useListCommand;
    }

    public void setUseListCommand(boolean use) {
        useListCommand = use;
    }

    /** The listing comes from the raw LIST lines; the entry parser then keeps hidden entries. */
    public void beginListCommand() {
        listCommandActive = true;
    }

    public void endListCommand() {
        listCommandActive = false;
    }

    public boolean usesEntryParser() {
        return listCommandActive;
    }

    public String getIncludeFilter() {
        return includeFilter;
    }

    public String getExcludeFilter() {
        return excludeFilter;
    }

    public boolean isFilterInverted() {
        return filterInverted;
    }

    public boolean isExtendedMode() {
        return extendedMode;
    }

    public boolean useExtendedTransfer() {
        return extendedMode;
    }

    public long getReconnectDelay() {
        return reconnectDelay;
    }

    /** Sorts a part of a listing (filetransfer.FileEntry) by name. */
    public void sort(Vector entries, int from, int to) {
        Collections.sort(entries.subList(from, to + 1),
                (a, b) -> ((com.elrorio.filetransfer.FileEntry) a).getName()
                        .compareToIgnoreCase(((com.elrorio.filetransfer.FileEntry) b).getName()));
    }

    public void onListingFinished() {
        setUploadEnabled(true);
        setMakeDirEnabled(true);
    }

    public void showError(String title, String message) {
        JOptionPane.showMessageDialog(getApplet(), message, title, JOptionPane.WARNING_MESSAGE);
    }

    public void showStatus(String title, String message) {
        showError(title, message);
    }

    public void log(String message) {
        getStatusView().log(message);
    }

    public void beginOperation() {
        getStatusBar().showBusy();
        if (desktopFrame != null) {
            desktopFrame.disableControls();
        }
    }

    public void endOperation() {
        getStatusBar().showIdle();
        if (desktopFrame != null) {
            desktopFrame.enableControls();
        }
    }

    /** Lists the session's folder in the remote pane. */
    public void refreshRemoteView() {
        new DirectoryListingThread(this, remoteView).start();
    }

    public void refreshRemoteListing() {
        refreshRemoteView();
    }

    /** Opens a remote folder (the parent row goes up) and lists it. */
    void openRemoteFolder(FileEntry entry) {
        if (entry.getType() != FileEntry.TYPE_FILE) {
            try {
                if (entry.getName().equals(FileTable.PARENT_NAME)) {
                    getTransfer().makeDirectory();
                } else {
                    getTransfer().changeRemoteDirectory(entry.getName());
                }
                refreshRemoteView();
            } catch (Exception e) {
                showError(getString(MESSAGE_KEY), e.getMessage());
            }
        }
    }

    /** Opens a folder typed in a path field. */
    void openPath(String path, boolean remote) {
        if (!remote) {
            navigate(new File(path));
            return;
        }
        try {
            getTransfer().changeRemoteDirectory(path);
            refreshRemoteView();
        } catch (Exception e) {
            showError(getString(MESSAGE_KEY), e.getMessage());
        }
    }

    /** Local menu item 1, a drop on the remote pane: uploads the selected local files and folders. */
    public void primaryAction() {
        if (getTransfer() == null) {
            ErrorDialogs.showError(this);
            return;
        }
        Vector files = new Vector();
        try {
            String remoteDir = getTransfer().getServerReply();
            for (File f : selectedLocalFiles()) {
                if (f.exists()) {
                    PathHolder holder = new PathHolder();
                    holder.setFile(f);
                    holder.setPath(remoteDir);
                    files.add(holder);
                }
            }
        } catch (Exception e) {
            showError(getString(MESSAGE_KEY), e.getMessage());
            return;
        }
        runTransfers(files);
    }

    /** Remote menu item 1, a drop on the local pane: downloads the selected remote files and folders. */
    public void primaryActionAlt() {
        if (getTransfer() == null) {
            ErrorDialogs.showError(this);
            return;
        }
        Vector files = new Vector();
        try {
            String remoteDir = getTransfer().getServerReply();
            for (FileEntry entry : remoteView.getSelectedEntries()) {
                if (entry.getType() == FileEntry.TYPE_FILE || entry.getType() == FileEntry.TYPE_DIRECTORY) {
                    LocalUploadInfo info = new LocalUploadInfo(entry.getName(), localPanel.getCurrentDirectory().getPath(),
                            entry.getType() == FileEntry.TYPE_DIRECTORY, false);
                    info.setSourcePath(remoteDir);
                    info.setSize(entry.getSize() == null ? 0 : entry.getSize().longValue());
                    files.add(info);
                }
            }
        } catch (Exception e) {
            showError(getString(MESSAGE_KEY), e.getMessage());
            return;
        }
        runTransfers(files);
    }

    /** Runs the transfers in TransferThread, between the session and the local pane's folder. */
    private void startTransfer(Vector files) {
        TransferThread thread = new TransferThread(getTransfer(), this, files);
        thread.setLocalDirectories(localPanel.getCurrentDirectory(), localPanel.getCurrentDirectory());
        thread.start();
    }

    public void applyChanges() {
        primaryAction();
    }

    public void reloadOptions() {
        primaryActionAlt();
    }

    /** Item 2: opens the selected folder or file. */
    public void refreshView() {
        FileTablePanel.openSelectedOf(localPanel, null);
    }

    public void refreshViewQuietly() {
        DirectoryView.onEnterPressed(remoteView);
    }

    /** Item 4: deletes the selection. */
    public void deleteAction() {
        deleteSelected();
    }

    public void deleteActionAlt() {
        handleDelete();
    }

    /** Deletes the selected remote rows in the background, after the confirmation when it is asked for. */
    public void handleDelete() {
        final int[] rows = remoteView.getTable().getSelectedRows();
        if (rows.length > 0) {
            confirm(() -> new RowTransferThread(this, remoteView.getTableModel(), rows).start());
        }
    }

    /** Item 3: renames the selected entry. */
    public void renameAction() {
        Vector<File> files = selectedLocalFiles();
        String name = files.size() == 1 ? askName(files.get(0).getName()) : null;
        if (name != null) {
            if (!files.get(0).renameTo(new File(files.get(0).getParentFile(), name))) {
                ErrorDialogs.showError(this);
            }
            refreshListing();
        }
    }

    public void renameActionAlt() {
        Vector<FileEntry> entries = remoteView.getSelectedEntries();
        String name = entries.size() == 1 ? askName(entries.get(0).getName()) : null;
        if (name != null) {
            try {
                getTransfer().renameRemote(entries.get(0).getName(), name);
                refreshRemoteView();
            } catch (Exception e) {
                showError(getString(MESSAGE_KEY), e.getMessage());
            }
        }
    }

    /** Item 5: makes a folder. */
    public void newFolderAction() {
        String name = askName("");
        if (name != null) {
            if (!new File(localPanel.getCurrentDirectory(), name).mkdir()) {
                ErrorDialogs.showError(this);
            }
            refreshListing();
        }
    }

    public void newFolderActionAlt() {
        if (needsRegion()) {
            Frame frame = getOwnerFrame();
            new RegionInputDialog(this, true, frame instanceof JFrame ? (JFrame) frame : null, getString(MESSAGE_KEY)).setVisible(true);
            return;
        }
        String name = askName("");
        if (name != null) {
            try {
                getTransfer().removeDirectory(name);
                refreshRemoteView();
            } catch (Exception e) {
                showError(getString(MESSAGE_KEY), e.getMessage());
            }
        }
    }

    /** Item 8 of the local menu: closes the session. */
    public void closeAction() {
        disconnect();
    }

    /** Item 7 of the remote menu: lists the folder again. */
    public void runCommand() {
        refreshRemoteView();
    }

    private String askName(String current) {
        return new InputForm(this, getString(MESSAGE_KEY), current).ask();
    }

    // ---- the connection (session): the chosen site, its session, the transfer options, the TLS verification

    // the status texts are hidden
    private static final String CONNECTED_KEY = "";
    private static final String DISCONNECTED_KEY = "";

    private com.elrorio.ftpapplet.settings.ConnectionSettings connectionSettings;
    private com.elrorio.filetransfer.FileTransferSession transfer;
    private Object connectionTask;
    private boolean cancelled;
    private String encoding;
    private int timeout;
    private boolean loggingEnabled;
    private String natAddress;
    private boolean ignorePasvAddress;
    private boolean useEpsv;
    private boolean compression;
    private boolean keepAlive;
    private int maxConnections = com.amazonaws.ClientConfiguration.DEFAULT_MAX_CONNECTIONS; // nothing sets it; the S3 factories need it above 0
    private int threadCount = 1;
    private boolean extendedModeEnabled;
    private String defaultDirectory;
    private String remoteDirectory;
    private boolean tempNameEnabled;
    private String tempSuffix;
    private String lineTerminatorType = "";
    private boolean dbcsSupportEnabled;
    private boolean pevCommandEnabled;
    private boolean startSubsystemReplyNeeded = true;
    private boolean verifying;
    private int verifyState;
    private java.security.cert.X509Certificate[] certificates;
    private SecurityPrompt securityPrompt;
    private CertificateInfo trustedCertificate;

    {
        // the transfer factories read their options from the controller that was made last
        com.elrorio.ftpapplet.transfer.AppState.controller = this;
    }

    /** The site to connect to. */
    public void setConnectionSettings(com.elrorio.ftpapplet.settings.ConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    public com.elrorio.ftpapplet.settings.ConnectionSettings getConnectionSettings() {
        return connectionSettings;
    }

    public SessionSettings getSiteSettings() {
        return getSettings();
    }

    public StatusBar getStatusBar() {
        return remoteStatusBar;
    }

    /** The site store. */
    public void setConnectionTask(Object connectionTask) {
        this.connectionTask = connectionTask;
    }

    public Object getConnectionTask() {
        return connectionTask;
    }

    /** Set when the user stops a connection (a rejected host key); a reconnect then gives up. */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** Opens a session to the chosen site; it replaces the open one. */
    public void connect() throws Exception {
        disconnect();
        cancelled = false;
        // each connect asks about the server's certificate again, unless it is the one accepted always
        resetVerifyState(this);
        transfer = createLoginTransfer();
        transfer.connect();
        report(CONNECTED_KEY);
    }

    /** Tells of the connection in the status bar, and in the log when the transfer panel is there. */
    private void report(String key) {
        getStatusBar().setStatus(getString(key) + connectionSettings.getHost());
        if (getStatusView() != null) {
            log(getString(key) + connectionSettings.getHost());
        }
    }

    public void prepareSession() throws Exception {
        connect();
    }

    /** Closes the session. */
    public void disconnect() {
        if (transfer != null && transfer.isOpen()) {
            try {
                transfer.reconnect();
            } catch (com.elrorio.filetransfer.TransferException e) {
                e.printStackTrace();
            }
            report(DISCONNECTED_KEY);
        }
    }

    /** Connects again; false when that fails or the user stopped it. */
    public boolean reconnect() {
        try {
            connect();
            return !cancelled;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public com.elrorio.filetransfer.FileTransferSession getTransfer() {
        return transfer;
    }

    public com.elrorio.filetransfer.FileTransferSession getFileTransfer() {
        return getTransfer();
    }

    public com.elrorio.filetransfer.FileTransferSession getMasterTransfer() {
        return getTransfer();
    }

    public static com.elrorio.filetransfer.FileTransferSession getTransfer(FtpAppletController controller) {
        return controller.getTransfer();
    }

    /** Whether the session speaks FTP (plain or over TLS). */
    public boolean isFtp() {
        return transfer instanceof com.elrorio.filetransfer.FtpTransfer;
    }

    // the transfer options of the factories (the applet's start sets them)

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setNatAddress(String natAddress) {
        this.natAddress = natAddress;
    }

    public String getNatAddress() {
        return natAddress;
    }

    public void setIgnorePasvAddress(boolean ignorePasvAddress) {
        this.ignorePasvAddress = ignorePasvAddress;
    }

    public boolean isIgnorePasvAddress() {
        return ignorePasvAddress;
    }

    public void setUseEpsv(boolean useEpsv) {
        this.useEpsv = useEpsv;
    }

    public boolean isUseEpsv() {
        return useEpsv;
    }

    public void setCompression(boolean compression) {
        this.compression = compression;
    }

    public boolean isCompression() {
        return compression;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public int getMaxErrorRetry() {
        return retryCount;
    }

    public int getThreadCount() {
        return threadCount;
    }

    // the options of the transfer tasks (FileTransferThread)

    /** FTP listings by MLSD. */
    public boolean isExtendedModeEnabled() {
        return extendedModeEnabled;
    }

    /** The folder a session takes as its default before it connects. */
    public void setDefaultDirectory(String defaultDirectory) {
        this.defaultDirectory = defaultDirectory;
    }

    public String getDefaultDirectory() {
        return defaultDirectory;
    }

    /** The folder an FTP session goes to after it connects. */
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    /** Uploads go under the name plus this suffix, then are renamed. */
    public String getTempSuffix() {
        return tempSuffix;
    }

    public boolean isTempNameEnabled() {
        return tempNameEnabled;
    }

    /** The line end of SFTP text transfers. */
    public String getLineTerminatorType() {
        return lineTerminatorType;
    }

    public boolean isDbcsSupportEnabled() {
        return dbcsSupportEnabled;
    }

    public boolean isPevCommandEnabled() {
        return pevCommandEnabled;
    }

    // SFTP (SftpTransferFactory)

    public void setStartSubsystemReplyNeeded(boolean startSubsystemReplyNeeded) {
        this.startSubsystemReplyNeeded = startSubsystemReplyNeeded;
    }

    public boolean isStartSubsystemReplyNeeded() {
        return startSubsystemReplyNeeded;
    }

    public String getInitialDirectory() {
        return getDefaultDirectory();
    }

    /** The password of the chosen site. */
    public String getSftpPassword() {
        return connectionSettings.getPassword();
    }

    // the TLS verification of CertificateVerifier and SecurityPrompt

    /** The certificate check that the FTPS factories hand to their sessions. */
    public com.elrorio.inet.ssl.CertificateHandler getCertificateHandler() {
        return new CertificateVerifier(this, trustedCertificate);
    }

    /** Accept always: later checks compare with this certificate. */
    static void trust(FtpAppletController controller, CertificateInfo certificate) {
        controller.trustedCertificate = certificate;
    }

    public static boolean isVerifying(FtpAppletController controller) {
        return controller.verifying;
    }

    public static void setVerifying(FtpAppletController controller, boolean verifying) {
        controller.verifying = verifying;
    }

    public static int getVerifyState(FtpAppletController controller) {
        return controller.verifyState;
    }

    public static void setVerifyState(FtpAppletController controller, int verifyState) {
        controller.verifyState = verifyState;
    }

    public static void resetVerifyState(FtpAppletController controller) {
        controller.verifyState = 0;
    }

    public static void setPeerCertificates(FtpAppletController controller, java.security.cert.Certificate[] certificates) {
        controller.certificates = java.util.Arrays.copyOf(certificates, certificates.length, java.security.cert.X509Certificate[].class);
    }

    public static java.security.cert.X509Certificate[] getCertificates(FtpAppletController controller) {
        return controller.certificates;
    }

    public static SecurityPrompt getSecurityPrompt(FtpAppletController controller) {
        return controller.securityPrompt;
    }

    public static void setSecurityPrompt(FtpAppletController controller, SecurityPrompt securityPrompt) {
        controller.securityPrompt = securityPrompt;
    }

    public static void showSecurityPrompt(SecurityPrompt securityPrompt) {
        securityPrompt.pack();
        center(securityPrompt);
    }

    // ---- WebDAV

    /** The user name that WebDavTransferFactory gives the session: the chosen site's. */
    public String getWebDavUsername() {
        return connectionSettings.getUsername();
    }
    // ---- the site form (ConnectionSettingsPanel, sites): which of its parts it shows and allows, and
    // what a new site starts with. The desktop program shows and allows all of the form, starts no
    // option selected and gives no value beforehand.
    private boolean siteFormShown = true;
    private boolean siteOptionSelected;
    private long keepAliveMillis;
    private long retryDelayMillis;
    private String certificatePath;
    private String certificatePassword;
    private String sshKey;
    private String sshKeyFile;
    private String sshKeyPassphrase;
    private String sshCert;

    /** The protocols the form offers, by their ids: all of them. */
    public String getProtocols() {
        return String.join(",", com.elrorio.ftpapplet.transfer.AppState.FTP, com.elrorio.ftpapplet.transfer.AppState.FTPS,
                com.elrorio.ftpapplet.transfer.AppState.FTPS_IMPLICIT, com.elrorio.ftpapplet.transfer.AppState.SFTP,
                com.elrorio.ftpapplet.transfer.AppState.WEBDAV, com.elrorio.ftpapplet.transfer.AppState.HTTP,
                com.elrorio.ftpapplet.transfer.AppState.HTTPS, com.elrorio.ftpapplet.transfer.AppState.STANDARD);
    }

    /** The start site, whose protocol and socks path the form starts with. */
    public SessionSettings getCredentials() {
        return getSiteSettings();
    }

    /** On the desktop the form takes the window's width, as the applet's takes the applet's (FtpApplet.defaultWidth). */
    public boolean isPanelWidthSet() {
        return !(owner instanceof Applet);
    }

    public int getPanelWidth() {
        return owner.getWidth();
    }

    /** The security mode a new site of the standard protocol starts with. */
    public String getTransferMode() {
        return com.elrorio.filetransfer.SecurityMode.NONE.toString();
    }

    public long getKeepAliveMillis() {
        return keepAliveMillis;
    }

    public long getRetryDelayMillis() {
        return retryDelayMillis;
    }

    /** The standard protocol's file filter that a new site starts with: the client's own. */
    public String[] getLocalDirs() {
        return com.elrorio.filetransfer.FileTransferClient.stringTable;
    }

    public Long getOffset() {
        return com.elrorio.filetransfer.FileTransferClient.MAX_FILE_SIZE;
    }

    public String getCertificatePath() {
        return certificatePath;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public String getSshKey() {
        return sshKey;
    }

    public String getSshKeyFile() {
        return sshKeyFile;
    }

    public String getSshKeyPassphrase() {
        return sshKeyPassphrase;
    }

    public String getSshCert() {
        return sshCert;
    }

    public boolean isRemotePathVisible() { return siteFormShown; }
    public boolean isRemotePathEditable() { return siteFormShown; }
    public boolean isMaxEntriesVisible() { return siteFormShown; }
    public boolean isLoginUserVisible() { return siteFormShown; }
    public boolean isLoginPasswordVisible() { return siteFormShown; }
    public boolean isAnonymousVisible() { return siteFormShown; }
    public boolean isAnonymousEditable() { return siteFormShown; }
    public boolean isPassiveModeVisible() { return siteFormShown; }
    public boolean isPassiveModeEditable() { return siteFormShown; }
    public boolean isProtocolVisible() { return siteFormShown; }
    public boolean isProtocolEditable() { return siteFormShown; }
    public boolean isTransferModeVisible() { return siteFormShown; }
    public boolean isTransferModeEditable() { return siteFormShown; }
    public boolean isStartPathEnabled() { return siteFormShown; }
    public boolean isDirListEnabled() { return siteFormShown; }
    public boolean isSocksProxyEnabled() { return siteFormShown; }
    public boolean isOptionsPanelVisible() { return siteFormShown; }
    public boolean isGeneralTabEnabled() { return siteFormShown; }
    public boolean isProxyAuthEnabled() { return siteFormShown; }
    public boolean isProxyAuthEditable() { return siteFormShown; }
    public boolean isTransferTypeEnabled() { return siteFormShown; }
    public boolean isAdvancedEnabled() { return siteFormShown; }
    public boolean isCertificateEnabled() { return siteFormShown; }
    public boolean isExtrasEnabled() { return siteFormShown; }
    public boolean isHostPanelEnabled() { return siteFormShown; }
    public boolean isSshTabEnabled() { return siteFormShown; }
    public boolean isNoPasswordSelected() { return siteOptionSelected; }
    public boolean isCertificateSelected() { return siteOptionSelected; }
    public boolean isRetrySelected() { return siteOptionSelected; }
    public boolean isSocksProxySelected() { return siteOptionSelected; }
    public boolean isSshKeyEnabled() { return siteOptionSelected; }
    public boolean isSshAgentSelected() { return siteOptionSelected; }

    // ---- the name dialog with the S3 region (RegionInputDialog): remote folder, bucket in a region, local folder

    private RegionInputDialog regionDialog;

    public void track(RegionInputDialog dialog) {
        regionDialog = dialog;
    }

    /** Whether the session is S3, whose names at the root are buckets. */
    public boolean needsRegion() {
        return getTransfer() instanceof com.elrorio.filetransfer.S3Transfer;
    }

    /** Whether a new name is a bucket, made in a region: the S3 session is at the root. */
    public boolean hasRegion() {
        return ((com.elrorio.filetransfer.S3Transfer) getTransfer()).getBucketName() == null;
    }

    /** Makes a bucket of the name in the region. */
    public void addRegion(String name, com.amazonaws.services.s3.model.Region region) {
        try {
            ((com.elrorio.filetransfer.S3Transfer) getTransfer()).createBucket(name, region);
            refreshRemoteView();
        } catch (Exception e) {
            showError(getString(MESSAGE_KEY), e.getMessage());
        }
    }

    /** Makes a remote folder of the name. */
    public void selectName(String name) {
        try {
            getTransfer().removeDirectory(name);
            refreshRemoteView();
        } catch (Exception e) {
            showError(getString(MESSAGE_KEY), e.getMessage());
        }
    }

    /** Makes a local folder of the name. */
    public void applyInput(String name) {
        if (!new File(localPanel.getCurrentDirectory(), name).mkdir()) {
            ErrorDialogs.showError(this);
        }
        refreshListing();
    }

    // ---- the window's commands: toolbar, folder browser, password prompt at connect, help

    // the help page's applet parameter name is hidden
    private static final String DOCUMENT_URL_KEY = "";

    public boolean isToolbarVisible() {
        return showToolbar;
    }

    /** Connects to the chosen site; an open session is replaced once the user confirms it. */
    public void connectAction() {
        if (getTransfer() != null && getTransfer().isOpen()) {
            Frame frame = getOwnerFrame();
            new ConfirmDialog(this, frame instanceof JFrame ? (JFrame) frame : null, getString(CONFIRM_KEY)).setVisible(true);
        } else {
            new ConnectTask(this).start();
        }
    }

    public void disconnectAction() {
        disconnect();
        com.elrorio.ftpapplet.registry.Registry.connected = false;
    }

    public void closeActionAlt() {
        closeAction();
    }

    public void uploadAction() {
        primaryAction();
    }

    public void downloadAction() {
        primaryActionAlt();
    }

    /**
     * The session for the chosen site. A site saved without its password asks for it first; the
     * answer goes into a copy of the site, which the transfer threads then log in with too, so
     * that the saved site never holds it.
     */
    private com.elrorio.filetransfer.FileTransferSession createLoginTransfer() throws Exception {
        if (connectionSettings.isNoPassword()) {
            PasswordDialog[] dialog = new PasswordDialog[1];
            Runnable ask = () -> {
                dialog[0] = new PasswordDialog(this, true);
                dialog[0].setVisible(true);
            };
            if (SwingUtilities.isEventDispatchThread()) {
                ask.run();
            } else {
                SwingUtilities.invokeAndWait(ask);
            }
            if (!dialog[0].getResult().isEnabled()) {
                throw new java.util.concurrent.CancellationException();
            }
            connectionSettings = new com.elrorio.ftpapplet.settings.ConnectionSettings(connectionSettings);
            connectionSettings.setPassword(dialog[0].getResult().getMessage());
        }
        return com.elrorio.ftpapplet.transfer.AppState.createTransfer(connectionSettings);
    }

    /** Opens the tree of the remote folders below the session's folder. */
    public void browseRemoteFolders() {
        try {
            FileBrowser browser = new FileBrowser(this);
            browser.setLocationRelativeTo(getLocationAnchor());
            browser.setVisible(true);
        } catch (Exception e) {
            showError(getString(MESSAGE_KEY), e.getMessage());
        }
    }

    /** Hands the transfers to the transfer panel; when one would overwrite a file, once the user confirms it (if asked for). */
    private void runTransfers(Vector files) {
        Vector<String> remoteNames = new Vector<String>();
        for (int row = 0; remoteView != null && row < remoteView.getTableModel().getRowCount(); row++) {
            remoteNames.add(((FileEntry) remoteView.getTableModel().getValueAt(row, 1)).getName());
        }
        boolean overwrites = false;
        for (Object file : files) {
            overwrites |= file instanceof PathHolder ? remoteNames.contains(((PathHolder) file).getFile().getName())
                    : new File(((LocalUploadInfo) file).getLocalPath()).exists();
        }
        pendingAction = () -> startTransfer(files);
        if (overwrites && confirmOverwrite) {
            Frame frame = getOwnerFrame();
            new ConfirmDialog2(this, false, frame instanceof JFrame ? (JFrame) frame : null,
                    getString(CONFIRM_KEY)).setVisible(true);
        } else {
            onDialogConfirmed();
        }
    }

    /** The help page: the applet's parameter; the desktop program has none. */
    public String getDocumentUrl() {
        return getSetting(DOCUMENT_URL_KEY);
    }

    // ---- the SSH host-key prompt

    /** Whether HostKeyConfirmer asks the user: the site has not saved this fingerprint. */
    public boolean needsHostKeyConfirmation(String fingerprint) {
        return !fingerprint.equals(connectionSettings.getFingerprint());
    }
}
