/*
 * Checked exception for failures of the task lifecycle; wrap returns a LifecycleException
 * unchanged and puts any other throwable inside a new one, so wrapped causes are not nested twice.
 */
package com.elrorio.task.state;

public class LifecycleException extends Exception {

    public static boolean debugLifecycle;

    public LifecycleException(String message) {
        super(message);
    }

    private LifecycleException(Throwable cause) {
        super(cause);
    }

    public static LifecycleException wrap(Throwable e) {
        return e instanceof LifecycleException ? (LifecycleException) e : new LifecycleException(e);
    }
}
