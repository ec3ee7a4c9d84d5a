/*
 * The three states of the lifecycle: stopped, running and closed.
 */
package com.elrorio.task.state;

public enum State {
    STOPPED, RUNNING, CLOSED
}
