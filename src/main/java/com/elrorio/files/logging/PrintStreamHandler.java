/*
 * A java.util.logging handler that formats each loggable record and prints it to a stream it
 * shares with others, flushing after every record.
 */
package com.elrorio.files.logging;

import java.io.PrintStream;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Writes log records to a PrintStream that it does not own (close only flushes).
 */
public class PrintStreamHandler extends Handler {

    private final PrintStream stream;

    public PrintStreamHandler(PrintStream stream, Formatter formatter) {
        this.stream = stream;
        setFormatter(formatter);
    }

    public PrintStream getStream() {
        return stream;
    }

    @Override
    public void publish(LogRecord record) {
        // isLoggable applies this handler's level and filter, so records below them are dropped
        // here.
        if (isLoggable(record)) {
            stream.print(getFormatter().format(record));
            stream.flush();
        }
    }

    @Override
    public void flush() {
        stream.flush();
    }

    @Override
    public void close() {
        flush();
    }
}
