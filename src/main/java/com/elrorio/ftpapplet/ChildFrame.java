package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.NumberFormat;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import com.elrorio.ftpapplet.table.CopyActionListener;
import com.elrorio.ftpapplet.table.FilePosition;
import com.elrorio.ftpapplet.table.TextAreaCommands;
import com.elrorio.ftpapplet.table.TransferTask;

/**
 * The window of one transfer: its progress, speed and time, and its log. It counts the
 * bytes from the offset the transfer started at (its length).
 */
public class ChildFrame extends JFrame {

    // the popup's item texts' key is hidden
    private static final String MENU_KEY = "";

    private final TransferTask task;
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JLabel speedLabel = new JLabel();
    private final JLabel timeLabel = new JLabel();
    private final JLabel bytesLabel = new JLabel();
    private final JLabel totalLabel = new JLabel();
    private final JTextArea logArea = new JTextArea(10, 40);
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final NumberFormat format = NumberFormat.getIntegerInstance();
    private volatile boolean active;
    private long startTime = System.currentTimeMillis();
    private long length;
    private long done;
    private long total;

    public ChildFrame(TransferTask task) {
        this.task = task;
        progressBar.setStringPainted(true);
        JPanel stats = new JPanel(new GridLayout(5, 1));
        stats.add(progressBar);
        stats.add(bytesLabel);
        stats.add(totalLabel);
        stats.add(speedLabel);
        stats.add(timeLabel);
        logArea.setEditable(false);
        CopyActionListener copy = new CopyActionListener(logArea);
        for (String command : new String[] {TextAreaCommands.COPY_COMMAND, TextAreaCommands.CLEAR_COMMAND}) {
            JMenuItem item = new JMenuItem(task.getController().translate(MENU_KEY));
            item.setActionCommand(command);
            item.addActionListener(copy);
            popupMenu.add(item);
        }
        logArea.addMouseListener(new PopupMenuAdapter(this));
        getContentPane().add(stats, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(logArea), BorderLayout.CENTER);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        pack();
    }

    static JPopupMenu getPopupMenu(ChildFrame frame) {
        return frame.popupMenu;
    }

    /** The transfer starts: it connects first. */
    public void begin() {
        active = true;
        SwingUtilities.invokeLater(() -> {
            progressBar.setIndeterminate(true);
            updateTitle();
        });
    }

    /** Shows the window with the transfer's log so far (on the event thread: transfer threads call it). */
    public void reset() {
        SwingUtilities.invokeLater(() -> {
            if (task.getLogStream() != null) {
                logArea.setText(null);
                task.getLogStream().setTextArea(logArea);
            }
            updateContents();
            setVisible(true);
            toFront();
        });
    }

    /** The transfer was cancelled: its row goes to the finished list. */
    public void cancel() {
        active = false;
        resetProgress();
        task.getController().getStatusView().markFailed(new FilePosition(task.getWorkerId(), task.getPath()), true);
    }

    public void close() {
        setVisible(false);
        dispose();
    }

    public void clearState() {
        setVisible(false);
    }

    public void refreshView() {
        repaint();
    }

    public void updateContents() {
        ConnectionInfo info = connectionFor(task.getProgressPercent());
        speedLabel.setText(info.getUsername());
        timeLabel.setText(info.getDirectory());
        bytesLabel.setText(info.getPassword());
        totalLabel.setText(info.getHost());
        progressBar.setValue(task.getProgressPercent());
    }

    public void updateTitle() {
        setTitle(task.getDisplayName());
    }

    public void setActive(boolean active) {
        this.active = active;
        updateContents();
    }

    public boolean isLive() {
        return active;
    }

    /** The bytes done so far (counted from the start of the file). */
    public void addBytes(long bytes) {
        done = bytes;
        updateContents();
    }

    /** The file's total size, from which speed and time left follow. */
    public void updateSpeed(long totalBytes) {
        total = totalBytes;
    }

    /** The offset the transfer starts at; the speed is counted from now on. */
    public void setLength(long offset) {
        length = offset;
        done = offset;
        startTime = System.currentTimeMillis();
    }

    public long getLength() {
        return length;
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public void resetProgress() {
        progressBar.setIndeterminate(false);
    }

    /**
     * The numbers shown for a percentage: speed in bytes a second (user name slot), time
     * left in seconds (directory slot), bytes done (password slot) and total (host slot).
     */
    public ConnectionInfo connectionFor(int percent) {
        long seconds = Math.max(1, (System.currentTimeMillis() - startTime) / 1000);
        long speed = (done - length) / seconds;
        String left = speed > 0 && total > done ? format.format((total - done) / speed) : "";
        return new ConnectionInfo(this, format.format(total), format.format(speed), left,
                percent > 0 ? format.format(done) : "");
    }
}
