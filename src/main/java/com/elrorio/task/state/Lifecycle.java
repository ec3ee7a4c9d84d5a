/*
 * A component that starts with a value, stops, closes and reports whether it runs.
 */
package com.elrorio.task.state;

public interface Lifecycle<T> {

    boolean isRunning();

    void start(T value) throws LifecycleException;

    void stop();

    void close();
}
