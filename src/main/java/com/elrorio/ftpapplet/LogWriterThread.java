/*
 * Background thread that drains queued log lines into a text area in batches. run marks the thread
 * as running and removes lines until the queue is empty. Lines starting with either of two
 * prefixes are rewritten to fixed replacements. Each line goes into a buffer that is appended to
 * the area every five lines, and once more at the end for any remainder. The thread ends when the
 * queue is empty rather than waiting for more lines, and isRunning reports whether a drain is in
 * progress.
 */
package com.elrorio.ftpapplet;

import java.util.Queue;

import javax.swing.JTextArea;

public class LogWriterThread extends Thread {

    final FtpAppletController context;
    /**
     * Shared with whoever enqueues lines; this class only removes from it, and an empty queue ends
     * the run.
     */
    private final Queue<String> pendingLines;
    private final JTextArea outputArea;
    private final StringBuilder buffer;
    /**
     * Volatile so that isRunning, called from another thread, sees the value set inside run.
     */
    private volatile boolean running;
    /**
     * Number of lines held in buffer since the last flush; it is reset to 0 on each flush.
     */
    private int bufferedLines;

    private static final String startPrefix = "".intern();

    private static final String endPrefix = "".intern();

    private static final String startReplacement = "".intern();

    private static final String endReplacement = "".intern();

    private static final String newline = "\n".intern();

    private static final int flushSize = 5;

    public LogWriterThread(FtpAppletController context, Queue pendingLines, JTextArea outputArea) {
        super();
        this.context = context;
        this.pendingLines = pendingLines;
        this.outputArea = outputArea;
        buffer = new StringBuilder();
    }

    @Override
	public void run() {
        markStarted();
        drainQueue();
        markStopped();
    }

    public boolean isRunning() {
        return running;
    }

    private void markStarted() {
        running = true;
        bufferedLines = 0;
    }

    private void drainQueue() {
        boolean dbg = FtpAppletController.debugFlag;
        // Emptiness is checked before each remove because Queue.remove throws on an empty queue; a
        // line added after the final check waits for a later run.
        while (!pendingLines.isEmpty()) {
            String rawLine = pendingLines.remove();
            String processed = filterLine(rawLine);
            appendLine(processed);
            if (dbg) {
                break;
            }
        }
        // Writes the last partial batch, so 12 lines produce flushes of 5 and 5 in appendLine and
        // then 2 here.
        if (bufferedLines > 0) {
            flushBuffer();
        }
    }

    private void markStopped() {
        running = false;
    }

    private String filterLine(String line) {
        boolean dbg = FtpAppletController.debugFlag;
        // The start prefix is tested first, so a line matching both prefixes gets
        // startReplacement.
        boolean replace = line.startsWith(startPrefix);
        if (!dbg) {
            if (replace) {
                return startReplacement;
            }
            if (dbg) {
                return line;
            }
            replace = line.startsWith(endPrefix);
        }
        return replace ? endReplacement : line;
    }

    private void appendLine(String line) {
        buffer.append(line).append(newline);
        bufferedLines++;
        boolean dbg = FtpAppletController.debugFlag;
        // Flushes when the count reaches exactly flushSize; because each flush resets the count,
        // it never goes past 5.
        if (!dbg && bufferedLines != flushSize) {
            return;
        }
        flushBuffer();
    }

    private void flushBuffer() {
        String content = buffer.toString();
        outputArea.append(content);
        bufferedLines = 0;
        // Setting the length to zero keeps the builder's storage for the next batch.
        buffer.setLength(0);
    }
}
