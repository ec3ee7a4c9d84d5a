package com.elrorio.files.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record: time, level, message; then the stack trace if there is one.
 */
public class LogFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        pw.printf("%tT %s %s%n", new Date(record.getMillis()), record.getLevel(), formatMessage(record));
        if (record.getThrown() != null) {
            record.getThrown().printStackTrace(pw);
        }
        pw.flush();
        return out.toString();
    }
}
