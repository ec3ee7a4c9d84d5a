/*
 * Builds the transfer panel: running transfers above finished ones above a read-only log, joined
 * by two vertical split panes. Transfer threads call its public methods; each that touches the
 * running table's model goes through onEventThread, which waits when a value must come back
 * (addItem, isRunning) and only queues the work otherwise. markDone and markFailed give the
 * matching entry's task a translated outcome and take the entry out of the running model. Log
 * lines are printed through a TextAreaPrintStream onto the text area.
 */
package com.elrorio.ftpapplet.table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import com.elrorio.ftpapplet.FtpAppletController;

/**
 * The transfer panel: the running transfers, the finished ones and the log. It is also
 * the controller's status view; what the transfer threads tell it reaches Swing on the
 * event thread.
 */
public class MainWindow extends JPanel {

    // the texts' keys are hidden
    private static final String TEXT_KEY = "";
    private static final String DONE_KEY = "";
    private static final String FAILED_KEY = "";

    private final FtpAppletController controller;
    private final JobTableModel jobModel;
    private final ItemTableModel itemModel;
    private final JTable jobTable;
    private final JTable itemTable;
    private final JTextArea logArea = new JTextArea();
    private final TextAreaPrintStream logger;
    private final JPopupMenu logPopup = new JPopupMenu();

    public MainWindow(FtpAppletController controller) {
        super(new BorderLayout());
        this.controller = controller;
        setBackground(controller.getBackgroundColor());

        jobModel = new JobTableModel(controller, this);
        jobTable = new JTable(jobModel);
        jobTable.setDefaultRenderer(Object.class, jobModel.getRenderer());
        jobTable.setRowHeight(36);
        ItemPopupMenu jobPopup = new ItemPopupMenu(controller, jobModel);
        jobTable.addMouseListener(new ModelRowMouseListener(jobTable, jobModel, jobPopup));

        String text = controller.translate(TEXT_KEY);
        // All three column headers use the one translated text.
        itemModel = new ItemTableModel(new String[] {text, text, text});
        itemTable = new JTable(itemModel);
        // The model needs its table to read the selection when rows are dismissed.
        itemModel.setTable(itemTable);
        itemTable.setDefaultRenderer(Object.class, new ItemCellRenderer(itemModel));
        ActionCommands itemPopup = new ActionCommands(controller, itemModel);
        itemTable.addMouseListener(new RowSelectionMouseListener(itemTable, itemModel, itemPopup));

        logArea.setEditable(false);
        CopyActionListener copy = new CopyActionListener(logArea);
        // Both log items share one CopyActionListener, which can tell them apart only by action
        // command, since their labels are the same text.
        for (String command : new String[] {TextAreaCommands.COPY_COMMAND, TextAreaCommands.CLEAR_COMMAND}) {
            JMenuItem item = new JMenuItem(text);
            item.setActionCommand(command);
            item.addActionListener(copy);
            logPopup.add(item);
        }
        logArea.addMouseListener(new PopupMouseAdapter(this));
        logger = new TextAreaPrintStream(logArea, true);

        JScrollPane jobs = new JScrollPane(jobTable);
        jobs.setPreferredSize(new Dimension(400, 120));
        JSplitPane lists = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jobs, new JScrollPane(itemTable));
        // Extra height is split by resize weight: if the window grows by 100 pixels, the lists get
        // 70 and the log 30, and of the 70 the running table gets 42 and the finished one 28.
        lists.setResizeWeight(0.6);
        JSplitPane all = new JSplitPane(JSplitPane.VERTICAL_SPLIT, lists, new JScrollPane(logArea));
        all.setResizeWeight(0.7);
        add(all, BorderLayout.CENTER);
    }

    /** The finished transfers' table. */
    public JTable getTable() {
        return itemTable;
    }

    public JobTableModel getJobModel() {
        return jobModel;
    }

    public TextAreaPrintStream getLogger() {
        return logger;
    }

    /**
     * Package-level static access to a window's log popup for classes that are handed the window.
     */
    static JPopupMenu getPopup(MainWindow window) {
        return window.logPopup;
    }

    /** Adds a transfer's row on the event thread. */
    public TransferOutcome addItem(final TransferEntry entry) {
        // A one-element array carries the value out of the lambda; the call waits, so the value is
        // set before it is read.
        final TransferOutcome[] result = new TransferOutcome[1];
        onEventThread(() -> result[0] = jobModel.addItem(entry), true);
        // If the waiting thread was interrupted, this is still null.
        return result[0];
    }

    /** Whether the transfer's row is still among the running ones (asked on the event thread). */
    public boolean isRunning(final FilePosition position) {
        final boolean[] result = new boolean[1];
        onEventThread(() -> result[0] = jobModel.findMatch(position) != null, true);
        // Interruption leaves this false.
        return result[0];
    }

    public void setStatus(final FilePosition position, final String message) {
        onEventThread(() -> jobModel.updateItem(position, message), false);
    }

    public void log(String message) {
        logger.println(message);
    }

    public void markDone(FilePosition position) {
        finish(position, DONE_KEY);
    }

    public void markFailed(FilePosition position, boolean failed) {
        finish(position, FAILED_KEY);
    }

    /** Moves the transfer to the finished list with the text of how it ended (hidden). */
    private void finish(final FilePosition position, final String key) {
        onEventThread(() -> {
            TransferEntry entry = jobModel.findMatch(position);
            // When no running row matches the position, nothing changes.
            if (entry != null) {
                entry.getTask().setStatus(new TaskStatus(controller.translate(key)));
                jobModel.removeByKey(position);
            }
        }, false);
    }

    public void updateProgress(final ProgressSnapshot snapshot) {
        onEventThread(() -> jobModel.applyUpdate(snapshot), false);
    }

    /**
     * Code already on the event thread runs at once, since SwingUtilities.invokeAndWait throws an
     * Error when called from that thread. Otherwise the work is queued, or queued and awaited; an
     * interrupted wait restores the interrupt flag and returns without a result, and an exception
     * thrown by the work comes back as an IllegalStateException around its cause.
     */
    private static void onEventThread(Runnable r, boolean wait) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else if (!wait) {
            SwingUtilities.invokeLater(r);
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
    }
}
