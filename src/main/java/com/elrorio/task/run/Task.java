package com.elrorio.task.run;

/**
 * A unit of work that is run once and reports to a TaskListener.
 */
public interface Task extends Runnable {
}
