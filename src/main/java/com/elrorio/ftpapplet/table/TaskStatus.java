package com.elrorio.ftpapplet.table;

/** How a finished transfer ended, as the text the status view gave it. */
public class TaskStatus {

    private final String description;

    public TaskStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
