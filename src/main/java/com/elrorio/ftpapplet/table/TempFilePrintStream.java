/*
 * Sends print output to a temporary file rather than straight to a text area, and replays that
 * file into a text area when asked. The inherited scheduleFlush queues each batch and posts run to
 * the event thread, where drainQueue writes it to the file. setTextArea reads the whole file back
 * as UTF-8 in 64 KiB chunks. reopen truncates and reuses the same path.
 */
package com.elrorio.ftpapplet.table;

import com.elrorio.ftpapplet.TempFileCleaner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JTextArea;

public class TempFilePrintStream extends TextAreaPrintStream {
    private FileOutputStream log = null;
    private File file = null;
    private static int BUFFER_SIZE = 65536;
    private static String charsetName =
        ex("");
    private static final String[] strings =
    { ex(""), ex("") };

    public TempFilePrintStream() {
        try {
            pending = new ConcurrentLinkedQueue<String>();
            // createTempFile takes prefix then suffix, so strings[1] is the prefix. Any failure
            // here leaves file or log null.
            file = java.nio.file.Files.createTempFile(strings[1], strings[0]).toFile();
            TempFileCleaner.register(file);
            log = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reopen() {
        try {
            // A fresh queue drops output pending for the old stream. FileOutputStream without
            // append truncates the existing file.
            pending = new ConcurrentLinkedQueue<String>();
            file = new File(file.getAbsolutePath());
            log = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File getFile() {
        return file;
    }

    @Override
    public void setTextArea(JTextArea textArea) {
        boolean b = TransferTask.strictMode;
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = -1;
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                textArea.append(new String(Arrays.copyOf(buffer, len), java.nio.charset.StandardCharsets.UTF_8));
                if (b)
                    return;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        drainQueue();
    }

    // Writes queued output to the temp file; stops without flushing once the channel is closed.
    @Override
    protected void drainQueue() {
        try {
            String update = null;
            boolean closed = false;
            boolean b = TransferTask.strictMode;
            while ((update = pending.poll()) != null) {
                byte[] buf = update.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                boolean open = log.getChannel().isOpen();
                // In strict mode the first polled entry ends the loop unwritten, with closed taken
                // from the channel state.
                if (b) {
                    closed = !open;
                    break;
                }
                if (!open) {
                    closed = true;
                    break;
                }
                log.write(buf, 0, buf.length);
            }
            if (!closed) {
                log.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        try {
            // Outside strict mode, a null log left by a failed constructor returns quietly. The
            // parent's close is not called.
            if (TransferTask.strictMode ? false : log == null) {
                return;
            }
            log.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static char[] toChars(String str) {
        // A one-character input has bit 32 flipped before the key pass in ex.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 32;
        }
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String ex(String str) {
        char[] data = toChars(str);
        // Each character is XORed with the key character at index i mod 5, so positions 0 and 5
        // share a key character.
        for (int i = 0, n = data.length; i < n; i++) {
            data[i] ^= "\u0075\u0078\u0056\u0048\u0020"
                .charAt(i % 5);
        }
        return new String(data).intern();
    }
}
