/*
 * A callback with one no-argument action for its implementer to run.
 */
package com.elrorio.ftpapplet;

public interface ActionHandler {
    void performAction();
}
