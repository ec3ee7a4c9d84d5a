package com.elrorio.inet.ssh.transport;

import com.elrorio.files.LogLevel;

import java.io.PrintStream;

/**
 * The transport's debug log: the identification lines and what the server sends as DEBUG or DISCONNECT.
 */
public class SshLogger {
    private final LogLevel level;
    private final PrintStream stream;

    public SshLogger(LogLevel level, PrintStream stream) {
        this.level = level;
        this.stream = stream;
    }

    public void log(String text) {
        stream.println(level + " " + text);
    }
}
