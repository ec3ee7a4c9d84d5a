package com.elrorio.files;

/**
 * A switch that others can wait on. set(true) turns it on; set(false) turns it off and, if it was on,
 * marks a finished round (isSet) until the next set(true). markOn and markOff only turn it on or off.
 * Waiters and the switch share this object's monitor.
 */
public class BooleanGate {

    private boolean on;
    private boolean set;

    public BooleanGate(boolean on) {
        this.on = on;
    }

    public synchronized boolean isOn() {
        return on;
    }

    public synchronized boolean isSet() {
        return set;
    }

    public synchronized void set(boolean value) {
        set = value ? false : set || on;
        on = value;
        notifyAll();
    }

    public synchronized void markOn() {
        on = true;
        notifyAll();
    }

    public synchronized void markOff() {
        on = false;
        notifyAll();
    }

    /** Waits up to millis for a finished round; true if there is one. */
    public synchronized boolean awaitSet(long millis) {
        return await(true, millis);
    }

    /** Waits up to millis for the switch to be off; true if it is. */
    public synchronized boolean awaitClear(long millis) {
        return await(false, millis);
    }

    private boolean await(boolean forSet, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            for (long left = millis; (forSet ? !set : on) && left > 0; left = end - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return forSet ? set : !on;
    }
}
