package com.elrorio.ftpapplet;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Renders and manages the listing table of files and folders available in a directory.
 *
 */
public class FileTablePanel extends BasePanel implements MouseListener {

    private FtpAppletController appContext;
    /** Scrollable view for table listing */
    private JScrollPane scrollPane;
    /** Table for file list */
    private JTable table;
    /** {@link TransferHandler} for DnD support */
    private FileTablePanelTransferHandler transferHandler = null;
    /** Renderers */
    private SizeCellRenderer sizeRenderer;
    private IconCellRenderer iconRenderer;
    private DateCellRenderer dateRenderer;
    private SortHeaderRenderer headerRenderer;
    /** Column names */
    private String dateColumn;
    private String sizeColumn;
    private String nameColumn;
    private String typeColumn;
    FileTable tableModel;
    /** File listing displayed at this level */
    Vector items;
    /** Context menu for right-click options */
    private ContextMenu popupMenu;
    private File currentDirectory;

    //========================================================================================
    /**  Constructs a new directory listing panel for the specified FTP applet, 
        using the specified texts. */
    public FileTablePanel(FtpAppletController appController, TextResources textResources) {
        super(appController);
        appContext = appController;
        setLayout(new GridLayout(1, 0));
        sizeRenderer = new SizeCellRenderer(appController);
        dateRenderer = new DateCellRenderer(appController);
        iconRenderer = new IconCellRenderer(appController);
        tableModel = new FileTable();
        headerRenderer = new SortHeaderRenderer(appController);
        loadColumnNames();
        table = new RendererTable(this, tableModel);
        SortBinder binder = tableModel.getSortBinder();
        binder.bindTable(table);
        binder.bindHeaderRenderer(headerRenderer);
        table.getTableHeader().addMouseListener(tableModel.getSortBinder());
        popupMenu = new ContextMenu("", textResources, appController, false);
        configureTable();
        applyHeaderRenderers();
        appController.registerPanel(this, popupMenu);
        table.addKeyListener(new FileTablePanelKeyAdapter(this));
        table.setIntercellSpacing(new Dimension(0, 0));
        applyTableStyle();
        //  Set up scrolling viewport
        scrollPane = new JScrollPane(table);
        scrollPane.setTransferHandler(transferHandler);
        table.setPreferredScrollableViewportSize(new Dimension(200, appContext
                .getViewportHeight()));
        table.getParent().setBackground(Color.WHITE);
        table.getParent().addMouseListener(this);
        add(scrollPane);
        finishSetup();
    }

    //========================================================================================
    /** Returns FileTablePanel's popup menu */
    public ContextMenu getPopupMenu() {
        return popupMenu;
    }

    //========================================================================================
    /** Sets a collection of file items to display in the listing panel */
    public void setItems(Vector items) {
        this.items = items;
        // Display the file list in an event-dispatching thread
        SwingUtilities.invokeLater(new ShowItemsTask(this));
    }

    //========================================================================================
    /** Sets directory for this file listing */
    public void setCurrentDirectory(File dir) {
        currentDirectory = dir;
    }

    //========================================================================================
    /** Returns directory represented by this file listing */
    public File getCurrentDirectory() {
        return currentDirectory;
    }

    //========================================================================================
    /** Applies column header renderers */
    public void applyHeaderRenderers() {
        table.getColumnModel().getColumn(0).setHeaderRenderer(headerRenderer);
        table.getColumnModel().getColumn(1).setHeaderRenderer(headerRenderer);
        table.getColumnModel().getColumn(2).setHeaderRenderer(headerRenderer);
        table.getColumnModel().getColumn(3).setHeaderRenderer(headerRenderer);
    }

    //========================================================================================
    /** Updates column widths according to specified column proportions. */
    public void setColumnWidths(double cols[]) {
        double d = FtpAppletController.debugFlag ? 0.0D : 0.0D;
        Dimension panelSize = getPreferredSize();
        int columnCount = table.getColumnModel().getColumnCount();
        for (int i = 0; i < columnCount; i++)
            d += cols[i];
        for (int i = 0; i < columnCount; i++) {
            table.getColumnModel().getColumn(i)
                    .setPreferredWidth((int) (panelSize.width * (cols[i] / d)));
        }
    }

    //========================================================================================
    /** Returns this panel's internal table component */
    public JTable getTable() {
        return table;
    }

    //========================================================================================
    /** Returns this panel's table model */
    public FileTable getTableModel() {
        return tableModel;
    }

    //========================================================================================
    /** Rig up the table to receive click events */
    public void mouseClicked(MouseEvent event) {
        boolean flag = FtpAppletController.debugFlag;
        // If it's a single-click, enable selection-specific menu items
        if ((!flag) && (event.getClickCount() == 1)) {
            handleSelectionClick(event);
            if (!flag)
                return;
        }
        // For double-clicks, open the selected file or folder
        if (event.getClickCount() == 2)
            openSelected(event);
    }

    public void mouseEntered(MouseEvent mouseevent) {
    }

    public void mouseExited(MouseEvent mouseevent) {
    }

    // Update the action states when a mouse button is pressed
    public void mousePressed(MouseEvent event) {
        handleSelectionClick(event);
    }

    //========================================================================================
    /** Rig up the table to receive right-mouse events */
    public void mouseReleased(MouseEvent event) {
        boolean flag = FtpAppletController.debugFlag;

        // On a right-mouse release, bring up the context menu (if enabled)
        if ((flag) || (SwingUtilities.isRightMouseButton(event))) {
            if ((flag) || (table.isEnabled())) {
                updateSelection();
                showPopup(event);
            }
        }
    }

    //========================================================================================
    /** Starts a background task for this panel. */
    public void refresh() {
        try {
            new LocalListingThread(appContext, this).start();
        } catch (Exception exception) {
        }
    }

    //========================================================================================
    /** Deselects a row in the table representation of this panel. */
    public void deselectRow(FileEntry file) {
        table.getSelectionModel().removeSelectionInterval(file.getLevel(), file.getLevel());
    }

    //========================================================================================
    /** Clears the collection of files and folders being displayed in the file panel */
    public void clearItems() {
        setItems(null);
    }

    //========================================================================================
    /** Creates an AWT scrollbar with the given orientation */
    protected Adjustable createScrollbar(int orientation) {
        return new Scrollbar(orientation);
    }

    //========================================================================================
    // Private Methods
    //========================================================================================

    //========================================================================================
    /** Applies the desired colours to the table, as determined by applet parameters. */
    private void applyTableStyle() {
        boolean flag = FtpAppletController.debugFlag;
        // Set the background and foreground colours for the file table
        Color c = appContext.getBackgroundColor();
        if ((flag) || (c != null))
            table.setBackground(appContext.getBackgroundColor());
        c = appContext.getForegroundColor();
        if ((flag) || (c != null))
            table.setForeground(appContext.getForegroundColor());
        c = appContext.getGridColor();
        if ((flag) || (c != null))
            table.setGridColor(c);
        c = appContext.getSelectionBackground();
        if ((flag) || (c != null))
            table.setSelectionBackground(c);
        c = appContext.getSelectionForeground();
        if ((flag) || (c != null))
            table.setSelectionForeground(c);
        c = appContext.getAlternateSelectionBackground();
        if ((flag) || (c != null))
            table.setSelectionBackground(c);
        String s = appContext.getParameter(encryptedStrings[1]);
        if ((flag) || (s != null))
            table.setShowGrid(Boolean.valueOf(
                    appContext.getParameter(encryptedStrings[1]))
                    .booleanValue());
        s = appContext.getParameter(encryptedStrings[2]);
        if ((flag) || (s != null))
            table.setShowVerticalLines(Boolean.valueOf(
                    appContext.getParameter(encryptedStrings[2]))
                    .booleanValue());
        s = appContext.getParameter(encryptedStrings[0]);
        if ((flag) || (s != null))
            table.setShowHorizontalLines(Boolean.valueOf(
                    appContext.getParameter(encryptedStrings[0]))
                    .booleanValue());
    }

    //========================================================================================
    /** Enables or disables actions that apply to the file selection. */
    private void setSelectionActionsEnabled(boolean state) {
        appContext.setRenameEnabled(state);
        appContext.setDownloadEnabled(state);
        appContext.setDeleteEnabled(state);
        appContext.setUploadEnabled(state);
    }

    //========================================================================================
    /** Enables or disables actions that apply when a single file is selected. */
    private void setFolderActionsEnabled(boolean state) {
        appContext.setFolderOpenEnabled(state);
    }

    //========================================================================================
    /** Loads the column names from the texts currently in use. */
    protected void loadColumnNames() {
        nameColumn = appContext.getString(encryptedStrings[5]);
        sizeColumn = appContext.getString(encryptedStrings[6]);
        typeColumn = appContext.getString(encryptedStrings[4]);
        dateColumn = appContext.getString(encryptedStrings[3]);
        tableModel.setColumnName(nameColumn, 0);
        tableModel.setColumnName(sizeColumn, 1);
        tableModel.setColumnName(typeColumn, 2);
        tableModel.setColumnName(dateColumn, 3);
    }

    //========================================================================================
    /** Refreshes the column texts in this panel. */
    protected void refreshColumns() {
        nameColumn = appContext.getString(encryptedStrings[5]);
        sizeColumn = appContext.getString(encryptedStrings[6]);
        typeColumn = appContext.getString(encryptedStrings[4]);
        dateColumn = appContext.getString(encryptedStrings[3]);
        tableModel.setColumnName(nameColumn, 0);
        tableModel.setColumnName(sizeColumn, 1);
        tableModel.setColumnName(typeColumn, 2);
        tableModel.setColumnName(dateColumn, 3);
        tableModel.fireTableStructureChanged();
        double d[] = {
                8, 48, 19, 25
        };
        setColumnWidths(d);
        applyHeaderRenderers();
        popupMenu.updateTexts();
    }

    //========================================================================================
    /** Configures the file listing table for viewing files and folders */
    private void configureTable() {
        // Enable drag and drop through the panel's transfer handler
        table.setDragEnabled(true);
        transferHandler = new FileTablePanelTransferHandler(appContext);
        table.setTransferHandler(transferHandler);
        table.setAutoResizeMode(32);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Rig up table to receive mouse events
        table.addMouseListener(this);
    }

    //========================================================================================
    /** Opens the selected entry: navigates into a folder, otherwise opens the file if allowed */
    private void openSelected(java.awt.AWTEvent e) {
        boolean flag = FtpAppletController.debugFlag;
        if ((flag) || (table.isEnabled())) {
            FileEntry entry = null;
            int row = table.getSelectedRow();
            if ((flag) || (row >= 0)) {
                // Get the selected file from the table model
                entry = (FileEntry) tableModel.getValueAt(row, 1);
                // If it's a folder, navigate to the selected folder
                if ((flag) || (entry.getType() == FileEntry.TYPE_DIRECTORY)) {
                    File nextDirectory;
                    String name = entry.getName();
                    if ((flag) || (name.equals(encryptedStrings[7]))) {
                        name = currentDirectory.getParent();
                    } else {
                        nextDirectory = new File(currentDirectory, entry.getName());
                        appContext.navigate(nextDirectory);
                        return;
                    }
                    if (name == null) {
                        nextDirectory = currentDirectory;
                    } else {
                        nextDirectory = new File(name);
                    }
                    appContext.navigate(nextDirectory);
                    return;
                }

                // A file is opened only when all of the controller's checks pass
                if (((flag) || (entry.getType() == FileEntry.TYPE_FILE)) && ((flag)
                        || (appContext.isUploadAllowed()))
                        && ((flag) || (appContext.isDownloadAllowed()))
                        && ((flag) || (appContext.isRenameAllowed())))

                    appContext.openSelectedFolder();
            }
        }
    }

    //========================================================================================
    /** Updates the enabled state of file actions based on the current file selection. */
    protected void updateSelection() {
        boolean flag = FtpAppletController.debugFlag;
        // Nothing to update without a selected row
        int row = table.getSelectedRow();
        if ((flag) || (row >= 0)) {
            FileEntry entry = (FileEntry) tableModel.getValueAt(row, 1);
            if ((flag) || (!entry.getName().equals(encryptedStrings[7])))
                setSelectionActionsEnabled(true);
            else
                setSelectionActionsEnabled(false);
            if (flag)
                setSelectionActionsEnabled(false);
            //  Enable selection-specific actions if a file is selected
            if ((flag) || (entry.getType() == FileEntry.TYPE_FILE)) {
                //  Prevent file actions if not a single file
                if ((flag) || (table.getSelectedRowCount() == 1))
                    setFolderActionsEnabled(true);
                if (!flag)
                    return;
            }
            setFolderActionsEnabled(false);
        }
    }

    //========================================================================================
    /** Updates the current directory listing. */
    protected void requestRefresh() {
        appContext.refreshListing();
    }

    //========================================================================================
    /** Updates the action states after a mouse selection. */
    private void handleSelectionClick(java.awt.AWTEvent e) {
        boolean flag = FtpAppletController.debugFlag;
        // Don't respond to mouse clicks if the table is disabled
        if ((flag) || (table.isEnabled())) {
            requestRefresh();
            // Disable all actions if no files are selected
            int selectedCount = table.getSelectedRowCount();
            if ((flag) || (selectedCount == 1)) {
                updateSelection();
                if (!flag)
                    return;
            }
            // For multiple selections, disable the single-file actions
            if ((flag) || (selectedCount > 0)) {
                setSelectionActionsEnabled(true);
                setFolderActionsEnabled(false);
                if (!flag)
                    return;
            }
            setSelectionActionsEnabled(false);
            setFolderActionsEnabled(false);
        }
    }

    //========================================================================================
    /** Shows this panel's pop-up menu for the specified mouse event. */
    private void showPopup(MouseEvent event) {
        boolean flag = FtpAppletController.debugFlag;
        if ((flag) || (table.isEnabled()))
            if ((flag) || (SwingUtilities.isRightMouseButton(event)))
                if ((flag) || (appContext.isPopupEnabled()))
                    popupMenu.show(event.getComponent(), event.getX(), event.getY());
    }

    //=====================
    // Encrypted Strings
    //=====================

    private static final String encryptedStrings[];

    static {
        String tmpArray[] = new String[8];

        int i = -1, j = "".toCharArray().length;
        char chars[] = "".toCharArray();
        for (; j > ++i;)
            chars[i] = (char) (chars[i] ^ ((char) ((i % 5 < 3)
                    ? (i % 5 < 2 ? (i % 5 < 1 ? 30 : 44) : 48)
                    : (i % 5 < 4 ? 120 : 49))));
        tmpArray[0] = new String(chars).intern();

        i = -1;
        j = "".toCharArray().length;
        chars = "".toCharArray();
        for (; j > ++i;)
            chars[i] = (char) (chars[i] ^ ((char) ((i % 5 < 3)
                    ? (i % 5 < 2 ? (i % 5 < 1 ? 30 : 44) : 48)
                    : (i % 5 < 4 ? 120 : 49))));
        tmpArray[1] = new String(chars).intern();

        i = -1;
        j = "".toCharArray().length;
        chars = "".toCharArray();
        for (; j > ++i;)
            chars[i] = (char) (chars[i] ^ ((char) ((i % 5 < 3)
                    ? (i % 5 < 2 ? (i % 5 < 1 ? 30 : 44) : 48)
                    : (i % 5 < 4 ? 120 : 49))));
        tmpArray[2] = new String(chars).intern();

        i = -1;
        j = "".toCharArray().length;
        chars = "".toCharArray();
        for (; j > ++i;)
            chars[i] = (char) (chars[i] ^ ((char) ((i % 5 < 3)
                    ? (i % 5 < 2 ? (i % 5 < 1 ? 30 : 44) : 48)
                    : (i % 5 < 4 ? 120 : 49))));
        tmpArray[3] = new String(chars).intern();

        i = -1;
        j = "".toCharArray().length;
        chars = "".toCharArray();
        for (; j > ++i;)
            chars[i] = (char) (chars[i] ^ ((char) ((i % 5 < 3)
                    ? (i % 5 < 2 ? (i % 5 < 1 ? 30 : 44) : 48)
                    : (i % 5 < 4 ? 120 : 49))));
        tmpArray[4] = new String(chars).intern();

        i = -1;
        j = "".toCharArray().length;
        chars = "".toCharArray();
        for (; j > ++i;)
            chars[i] = (char) (chars[i] ^ ((char) ((i % 5 < 3)
                    ? (i % 5 < 2 ? (i % 5 < 1 ? 30 : 44) : 48)
                    : (i % 5 < 4 ? 120 : 49))));
        tmpArray[5] = new String(chars).intern();

        i = -1;
        j = "".toCharArray().length;
        chars = "".toCharArray();
        for (; j > ++i;)
            chars[i] = (char) (chars[i] ^ ((char) ((i % 5 < 3)
                    ? (i % 5 < 2 ? (i % 5 < 1 ? 30 : 44) : 48)
                    : (i % 5 < 4 ? 120 : 49))));
        tmpArray[6] = new String(chars).intern();

        i = -1;
        j = "".toCharArray().length;
        chars = "".toCharArray();
        for (; j > ++i;)
            chars[i] = (char) (chars[i] ^ ((char) ((i % 5 < 3)
                    ? (i % 5 < 2 ? (i % 5 < 1 ? 30 : 44) : 48)
                    : (i % 5 < 4 ? 120 : 49))));
        tmpArray[7] = new String(chars).intern();

        encryptedStrings = tmpArray;
    }

    static JTable tableOf(FileTablePanel p) {
        return p.table;
    }

    static SizeCellRenderer sizeRendererOf(FileTablePanel p) {
        return p.sizeRenderer;
    }

    static DateCellRenderer dateRendererOf(FileTablePanel p) {
        return p.dateRenderer;
    }

    static IconCellRenderer iconRendererOf(FileTablePanel p) {
        return p.iconRenderer;
    }

    static FtpAppletController appContextOf(FileTablePanel p) {
        return p.appContext;
    }

    static void openSelectedOf(FileTablePanel p, java.awt.event.KeyEvent e) {
        p.openSelected(e);
    }
}
