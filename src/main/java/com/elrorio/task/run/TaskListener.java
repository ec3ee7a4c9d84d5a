/*
 * Callbacks that report a task's start, its failure with the throwable, and its completion.
 */
package com.elrorio.task.run;

public interface TaskListener {

    void taskStarted(Task task);

    void taskError(Task task, Throwable error);

    void taskDone(Task task);
}
