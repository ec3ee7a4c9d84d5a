/*
 * A PrintStream that captures everything printed into an in-memory byte stream and passes it to a
 * Swing text area. Each write or print override calls scheduleFlush, which decodes and empties the
 * byte stream into the pending queue and posts this object to the event thread. run then drains
 * the queue into a StringBuilder and, when live, appends it to the text area. When not live, the
 * text accumulates until setTextArea shows it.
 */
package com.elrorio.ftpapplet.table;

import com.elrorio.files.io.ExposedByteArrayOutputStream;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class TextAreaPrintStream extends PrintStream implements Runnable {
    protected Queue<String> pending;
    private StringBuilder buffer;
    protected JTextArea textArea;
    protected boolean live;
    private static final String charset = ex("");

    public TextAreaPrintStream(JTextArea textArea, boolean live) {
        // Autoflush is on, and readOutput reads the byte stream back and empties it.
        super(new ExposedByteArrayOutputStream(), true);
        pending = new ConcurrentLinkedQueue<String>();
        buffer = new StringBuilder();
        this.live = live;
        this.textArea = textArea;
    }

    public TextAreaPrintStream() {
        super(new ExposedByteArrayOutputStream(), true);
        pending = new ConcurrentLinkedQueue<String>();
        buffer = new StringBuilder();
    }

    @Override
    public void write(int b) {
        super.write(b);
        scheduleFlush();
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        super.write(buf, off, len);
        scheduleFlush();
    }

    @Override
    public void println() {
        super.println();
        scheduleFlush();
    }

    @Override
    public void print(boolean b) {
        super.print(b);
        scheduleFlush();
    }

    @Override
    public void print(char c) {
        super.print(c);
        scheduleFlush();
    }

    @Override
    public void print(int i) {
        super.print(i);
        scheduleFlush();
    }

    @Override
    public void print(long l) {
        super.print(l);
        scheduleFlush();
    }

    @Override
    public void print(float f) {
        super.print(f);
        scheduleFlush();
    }

    @Override
    public void print(double d) {
        super.print(d);
        scheduleFlush();
    }

    @Override
    public void print(char[] s) {
        super.print(s);
        scheduleFlush();
    }

    @Override
    public void print(String s) {
        super.print(s);
        scheduleFlush();
    }

    @Override
    public void print(Object obj) {
        super.print(obj);
        scheduleFlush();
    }

    @Override
    public void println(boolean x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(char x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(int x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(long x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(float x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(double x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(char[] x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(String x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(Object x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void close() {
        // Clearing first discards unshown text, so a run already posted to the event thread finds
        // nothing to drain.
        buffer.delete(0, buffer.length());
        pending.clear();
        super.close();
    }

    public void setTextArea(JTextArea textArea) {
        this.textArea = textArea;
        String content = buffer.toString();
        // Non-live example: prints "a", "b", "c" drained into the buffer give "abc", appended once
        // here. In live mode the buffer holds only the latest drained batch.
        if (content.length() != 0) {
            textArea.append(content);
        }
    }

    public void run() {
        drainQueue();
        // One run is posted per scheduleFlush and executes on the event thread. Re-passing the
        // current textArea appends the buffer, so live output needs a text area set.
        if (TransferTask.strictMode || live) {
            setTextArea(textArea);
        }
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    protected void scheduleFlush() {
        // The snapshot is taken on the calling thread, so for a single writer the queue keeps
        // write order. invokeLater defers the text area work to the event thread.
        pending.offer(readOutput());
        SwingUtilities.invokeLater(this);
    }

    protected String readOutput() {
        ExposedByteArrayOutputStream out = (ExposedByteArrayOutputStream)super.out;
        byte[] data = out.getBuffer();
        int length = out.getCount();
        try {
            // The finally clears the stream on both return paths, including the fallback to the
            // platform default charset when charset is unsupported.
            return new String(data, 0, length, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data, 0, length);
        } finally {
            out.clear();
        }
    }

    protected void drainQueue() {
        boolean b = TransferTask.strictMode;
        // Live or strict mode starts a new buffer so each run appends only text not yet shown.
        // Otherwise the text keeps building up for a later setTextArea.
        if (b || live) {
            buffer = new StringBuilder();
        }
        String update = null;
        while ((update = pending.poll()) != null) {
            buffer.append(update);
            // In strict mode a single queued entry is taken per call.
            if (b)
                return;
        }
    }

    // Decodes the XOR-obfuscated string constant.
    private static String ex(String str) {
        char[] data = str.toCharArray();
        for (int i = 0, n = data.length; i < n; i++) {
            data[i] ^= "\u0054\n\u0054\u0077\u002c"
                .charAt(i % 5);
        }
        return new String(data).intern();
    }
}
