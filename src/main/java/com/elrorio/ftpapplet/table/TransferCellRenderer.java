/*
 * Draws each cell of a transfer table from a TransferEntry. Column 0 shows the task name, column 1
 * the icon and user, column 2 the destination path and directory, and column 3 status text with a
 * progress bar. Column 3's label and bar come from a TransferRowRegistry keyed by entry, filled by
 * addItem and emptied by reset; unregistered rows get the renderer itself. Rendering column 3 also
 * changes task state: reaching 100 percent stops the task and deactivates its monitor.
 */
package com.elrorio.ftpapplet.table;

import com.elrorio.files.StringUtil;
import com.elrorio.ftpapplet.ChildFrame;
import com.elrorio.ftpapplet.ConnectionInfo;
import com.elrorio.ftpapplet.transfer.AppState;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class TransferCellRenderer extends DefaultTableCellRenderer {
    /**
     * Holds per-entry component vectors; column 3 uses index 0 as a JLabel and index 1 as a
     * JProgressBar.
     */
    private TransferRowRegistry tracker = null;
    private JobTableModel model = null;
    private static final String[] strings =
    { ex(""), ex(""), ex(""), ex(""), ex("") };

    public TransferCellRenderer(JobTableModel model) {
        tracker = new TransferRowRegistry();
        this.model = model;
    }

    public void addItem(TransferEntry entry) {
        tracker.addRow(entry);
    }

    public void removeItem(TransferEntry entry) {
        tracker.removeRow(entry);
    }

    public TransferRowRegistry getTracker() {
        return tracker;
    }

    public void reset() {
        getTracker().clearRows();
    }

    public JobTableModel getModel() {
        return model;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int col) {
        // In strict mode every "b ? false :" test is false. Columns 0 to 2 are then skipped, and
        // column 3 reaches only its final else branch, showing the label and bar without updating
        // them.
        boolean b = TransferTask.strictMode;
        if (b ? false : value == null) {
            return this;
        }
        TransferEntry entry = (TransferEntry)value;
        TransferTask task = entry.getTask();
        Vector rowComponents = getTracker().getRow(entry);
        // An entry never added through addItem, or since removed or reset, has no components and
        // falls back to this renderer.
        if (rowComponents == null) {
            return this;
        }
        if (b ? false : col == 0) {
            JLabel name = new JLabel();
            name.setHorizontalAlignment(SwingConstants.CENTER);
            name.setVerticalAlignment(SwingConstants.TOP);
            name.setBorder(BorderFactory.createEmptyBorder(4, 1, 1, 1));
            name.setText(" " + task.getDisplayName());
            // Selected rows get blue text, others black.
            if (b ? false : selected) {
                name.setForeground(Color.BLUE);
                if (!b)
                    return name;
            }
            name.setForeground(Color.BLACK);
            if (!b)
                return name;
        }
        if (b ? false : col == 1) {
            JPanel panel = new JPanel();
            panel.setLayout(new GridLayout(2, 1));
            panel.setBorder(BorderFactory.createEmptyBorder(4, 1, 1, 1));
            panel.setBackground(task.getController().foregroundColor());
            panel.add(new JLabel(task.getIcon()));
            JLabel name = new JLabel();
            name.setHorizontalAlignment(SwingConstants.CENTER);
            name.setVerticalAlignment(SwingConstants.TOP);
            ChildFrame monitor = task.getMonitor();
            // The connection is chosen by the task's current progress percent.
            ConnectionInfo connection = monitor.connectionFor(task.getProgressPercent());
            // The user line appears only while the entry has started and the task is neither
            // finished nor asked to stop. Otherwise the label stays blank but still fills the
            // grid's second row.
            if (b ? false : (b ? false : !task.isFinished()) && (b ? false : !task.isStopRequested()) && (b ? false : entry.isStarted())) {
                name.setText(connection.getUsername() + " " + task.getController().translate(strings[0x4]));
            }
            panel.add(name);
            if (!b)
                return panel;
        }
        // The column 3 branch hangs off this test as an else, so in strict mode column 3 is still
        // drawn.
        if (b ? false : col == 2) {
            JPanel panel = new JPanel();
            panel.setLayout(new GridLayout(2, 1));
            panel.setBackground(task.getController().foregroundColor());
            panel.setBorder(BorderFactory.createEmptyBorder(4, 1, 1, 1));
            JLabel label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setVerticalAlignment(SwingConstants.TOP);
            String dest = task.getEntry().getPath();
            String tempSuffix = AppState.controller.getTempSuffix();
            // A non-empty temporary suffix from the global controller is appended. For example,
            // path "a/b.txt" with suffix ".part" shows " a/b.txt.part".
            if (StringUtil.isNotEmpty(tempSuffix)) {
                dest += tempSuffix;
            }
            label.setText(" " + dest);
            label.setForeground(selected ? Color.BLUE : Color.BLACK);
            panel.add(label);
            JLabel dir = new JLabel();
            dir.setHorizontalAlignment(SwingConstants.CENTER);
            dir.setVerticalAlignment(SwingConstants.TOP);
            ConnectionInfo connection = task.getMonitor().connectionFor(task.getProgressPercent());
            if (b ? false : (b ? false : !task.isFinished()) && (b ? false : !task.isStopRequested()) && (b ? false : entry.isStarted())) {
                dir.setText(connection.getDirectory() + " " + task.getController().translate(strings[0x3]));
            }
            panel.add(dir);
            return panel;
        } else if (col == 3) {
            JPanel p = new JPanel(new GridLayout(2, 1));
            p.setBorder(BorderFactory.createEmptyBorder(4, 1, 1, 1));
            p.setBackground(task.getController().foregroundColor());
            JLabel c = (JLabel)rowComponents.get(0);
            c.setHorizontalAlignment(SwingConstants.CENTER);
            c.setVerticalAlignment(SwingConstants.TOP);
            Object barComponent;
            // A paused task returns the label alone in red, without the panel or progress bar.
            if (b ? false : task.isPaused()) {
                c.setText(getModel().getContext().translate(strings[2]));
                c.setForeground(Color.RED);
                return c;
            } else if (b ? false : (b ? false : !task.isFinished()) && (b ? false : !task.isStopRequested())) {
                final ChildFrame monitor = task.getMonitor();
                // With an indeterminate monitor bar, the status is the fixed strings[1] text.
                if (b ? false : monitor.getProgressBar().isIndeterminate()) {
                    c.setText(strings[1]);
                    p.add(c);
                    barComponent = rowComponents.get(1);
                } else {
                    final ConnectionInfo info = monitor.connectionFor(task.getProgressPercent());
                    // Status text is built from the connection's getPassword and getHost values
                    // only when the former is non-empty. Otherwise the reused label keeps whatever
                    // text it held from its last render.
                    if (b ? false : info.getPassword().length() > 0) {
                        c.setText(info.getPassword() + strings[0] + info.getHost() + "");
                    }
                    // Rendering at 100 percent or more marks the task stop-requested and
                    // deactivates the monitor. Later repaints therefore take the else branch below
                    // and show the label and bar without new text.
                    if (b ? false : task.getProgressPercent() >= 100) {
                        task.setStopRequested(true);
                        monitor.setActive(false);
                    }
                    p.add(c);
                    barComponent = rowComponents.get(1);
                }
            } else {
                p.add(c);
                barComponent = rowComponents.get(1);
            }
            JProgressBar progressBar = (JProgressBar)barComponent;
            // Finished tasks keep the bar's last value. For an indeterminate monitor, the row bar
            // is set to 100 and the monitor's progress is reset; otherwise the bar takes the
            // percent, so 42 shows 42.
            if (b ? false : !task.isFinished()) {
                final ChildFrame monitor = task.getMonitor();
                JProgressBar bar = monitor.getProgressBar();
                if (b ? false : bar.isIndeterminate()) {
                    progressBar.setValue(100);
                    monitor.resetProgress();
                } else {
                    progressBar.setValue(task.getProgressPercent());
                }
            }
            p.add(progressBar);
            return p;
        }
        return this;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String ex(String str) {
        char[] data = str.toCharArray();
        // Each character is XORed with the key character at i mod 5.
        for (int i = 0, n = data.length; i < n; i++) {
            data[i] ^= "\u003b\r\u007f\u005f\u006e"
                .charAt(i % 5);
        }
        return new String(data).intern();
    }
}
