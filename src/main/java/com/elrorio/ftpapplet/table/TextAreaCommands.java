package com.elrorio.ftpapplet.table;

/** The commands of a log area's popup: told apart by position, their labels are hidden. */
public class TextAreaCommands {
    public static final String CLEAR_COMMAND = "0";
    public static final String COPY_COMMAND = "1";
}
