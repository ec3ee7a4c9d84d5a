/*
 * Remote file pane: a JTable over a FileTable model whose SortBinder sorts on header clicks and
 * draws the headers. Input reaches the controller along several paths. A double-click calls
 * onEnterPressed, and the key adapter is given this view. A popup trigger shows the context menu.
 * Drops on the table or its scroll area go to the transfer handler. setEntries and
 * setDirectoryTitle post their updates to the event thread, so they can be called from other
 * threads.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

/**
 * The remote pane: the listing of the session's folder, sorted by a header click; a
 * double-click or Enter opens a folder; Delete deletes; the extended context menu; drag
 * and drop from the local pane uploads.
 */
public class DirectoryView extends BasePanel {

    // the column names' key is hidden
    private static final String COLUMN_KEY = "";

    private final FileTable tableModel = new FileTable();
    private final JTable table = new JTable(tableModel);
    private final SortHeaderRenderer headerRenderer;
    private final ContextMenu popupMenu;

    public DirectoryView(FtpAppletController controller, TextResources resources) {
        super(controller);
        setLayout(new GridLayout(1, 0));
        headerRenderer = new SortHeaderRenderer(controller);
        popupMenu = new ContextMenu("", resources, controller, true);
        SortBinder binder = tableModel.getSortBinder();
        binder.bindTable(table);
        binder.bindHeaderRenderer(headerRenderer);
        table.getTableHeader().addMouseListener(binder);
        // Must come after headerRenderer is assigned, since it sets that renderer on every column
        // header.
        refreshColumns();
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setDragEnabled(true);
        table.setTransferHandler(new DirectoryViewTransferHandler(controller));
        table.addKeyListener(new DirectoryViewKeyAdapter(this));
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    onEnterPressed(DirectoryView.this);
                }
            }

            public void mousePressed(MouseEvent e) {
                // Checked on both press and release, because platforms differ on which of the two
                // is the popup trigger.
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
        JScrollPane scrollPane = new JScrollPane(table);
        // The scroll pane shares the handler, so a drop in the empty area below the rows is still
        // taken.
        scrollPane.setTransferHandler(table.getTransferHandler());
        table.setPreferredScrollableViewportSize(new Dimension(200, controller.getViewportHeight()));
        add(scrollPane);
        controller.registerView(this);
        // Called last, once the scroll pane is added, as BasePanel asks.
        finishSetup();
    }

    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger() && controller.isPopupEnabled()) {
            int row = table.rowAtPoint(e.getPoint());
            // A right-click on an unselected row selects just that row, so the menu acts on it. On
            // a selected row the whole selection is kept, and outside any row (-1) the selection
            // does not change.
            if (row >= 0 && !table.isRowSelected(row)) {
                table.setRowSelectionInterval(row, row);
            }
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    public ContextMenu getPopupMenu() {
        return popupMenu;
    }

    public JTable getTable() {
        return table;
    }

    public FileTable getTableModel() {
        return tableModel;
    }

    /** Takes the column names again and puts each column's renderer by its position. */
    public void refreshColumns() {
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            tableModel.setColumnName(controller.getString(COLUMN_KEY), i);
        }
        // JTable rebuilds its columns from the model on this event and drops their renderers, so
        // the renderers below must be set after it.
        tableModel.fireTableStructureChanged();
        TableColumnModel columns = table.getColumnModel();
        // Renderers go by position: column 1, which holds the FileEntry, gets the icon renderer, 2
        // the size and 3 the date. The model must have at least four columns.
        columns.getColumn(1).setCellRenderer(new IconCellRenderer(controller));
        columns.getColumn(2).setCellRenderer(new SizeCellRenderer(controller));
        columns.getColumn(3).setCellRenderer(new DateCellRenderer(controller));
        for (int i = 0; i < columns.getColumnCount(); i++) {
            columns.getColumn(i).setHeaderRenderer(headerRenderer);
        }
    }

    /** Shows the listed folder in the remote path field. */
    public void setDirectoryTitle(String title) {
        JTextField field = controller.getPathField();
        // With no path field, the title is dropped.
        if (field != null) {
            SwingUtilities.invokeLater(() -> field.setText(title));
        }
    }

    public void setEntries(Vector entries) {
        SwingUtilities.invokeLater(() -> tableModel.setItems(entries));
    }

    /** The selected rows' entries, without the parent row. */
    Vector<FileEntry> getSelectedEntries() {
        Vector<FileEntry> entries = new Vector<FileEntry>();
        for (int row : table.getSelectedRows()) {
            FileEntry entry = (FileEntry) tableModel.getValueAt(row, 1);
            // The parent row is skipped, so actions on the selection never touch the folder above.
            if (!entry.getName().equals(FileTable.PARENT_NAME)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    static FtpAppletController getController(DirectoryView view) {
        return view.controller;
    }

    /** Opens the selected folder (the parent row goes up). */
    static void onEnterPressed(DirectoryView view) {
        // Takes the lowest selected row; with none selected (-1) nothing happens.
        int row = view.table.getSelectedRow();
        if (row >= 0) {
            view.controller.openRemoteFolder((FileEntry) view.tableModel.getValueAt(row, 1));
        }
    }
}
