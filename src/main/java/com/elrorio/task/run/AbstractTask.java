/*
 * Gives a Task a base lifecycle: run drives a fixed sequence of hooks and listener callbacks
 * around the subclass's execute. Two BooleanGates hold the shared state: runState tracks a run in
 * progress, and cancelFlag holds a cancellation request. Waiters block on runState, either through
 * the gate's await methods or by polling its monitor in awaitCompletion.
 */
package com.elrorio.task.run;

import com.elrorio.files.BooleanGate;
import com.elrorio.files.Checks;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An extension of {@link Task} which provides implementations for
 * lifecycle methods, status and management.  Sub-classes should implement the {@link #execute} method,
 * while clients should invoke {@link #run}.
 */
public abstract class AbstractTask implements Task {

  /**
   * Index 1 names the logger and index 0 is the message logged with a failure; both are decoded in
   * the static block by XOR with a key cycled by index modulo 5.
   */
  private static final String str[];
  protected final String name;
  protected final Logger logger;
  protected final BooleanGate runState;
  protected final BooleanGate cancelFlag;
  protected volatile TaskListener listener;
  public static int debugMode;

  static {
    String[] strings = new String[2];
    char[] chars = "".toCharArray();
    int length = chars.length;
    for(int i = 0; length > i; i++) {
      char ch = chars[i];
      int key;
      switch(i % 5) {
      case 0:
        key = 99;
        break;
      case 1:
        key = 83;
        break;
      case 2:
        key = 88;
        break;
      case 3:
        key = 74;
        break;
      default:
        key = 49;
        break;
      }
      chars[i] = (char)(ch ^ key);
    }
    strings[0] = (new String(chars)).intern();

    chars = "".toCharArray();
    length = chars.length;
    for(int i = 0; length > i; i++) {
      char ch = chars[i];
      int key;
      switch(i % 5) {
      case 0:
        key = 99;
        break;
      case 1:
        key = 83;
        break;
      case 2:
        key = 88;
        break;
      case 3:
        key = 74;
        break;
      default:
        key = 49;
        break;
      }
      chars[i] = (char)(ch ^ key);
    }
    strings[1] = (new String(chars)).intern();
    str = strings;
  }

  protected AbstractTask(String name) {
    int mode = debugMode;
    this.name = name;
    runState = new BooleanGate(false);
    cancelFlag = new BooleanGate(false);
    // Every task uses the logger of the same name, so log settings apply to all tasks together,
    // not per task name.
    logger = Logger.getLogger(str[1]);
    if(mode != 0) Checks.debugChecks = !Checks.debugChecks;
  }

  protected AbstractTask() {
    this("");
  }

  public String getName() {
    return name;
  }

  public TaskListener getListener() {
    return listener;
  }

  public void setListener(TaskListener listener) {
    this.listener = listener;
  }

  public boolean isStarted() {
    return runState.isOn();
  }

  public boolean awaitDone(long millis) {
    return runState.awaitSet(millis);
  }

  public void suspend() {
    runState.markOn();
  }

  public boolean isDone() {
    return runState.isSet();
  }

  public boolean waitFor(long millis) {
    return runState.awaitClear(millis);
  }

  public void resume() {
    runState.markOff();
  }

  public void awaitCompletion() throws CancelledException {
    int mode = debugMode;
    // The runState monitor must be held to call runState.wait. The 100 ms timeout makes the loop
    // recheck isDone and isCancelled at least that often, even without a notify.
    synchronized (runState) {
      boolean cancelled;
      while (true) {
        if(!isDone()) {
          cancelled = isCancelled();
          if(mode != 0) break;
          if(!cancelled) {
            try {
              runState.wait(100L);
              continue;
            } catch(Exception e) {
              if(mode == 0) continue;
            }
          }
        }
        cancelled = isCancelled();
        break;
      }
      // Cancellation wins, so a task that is both done and cancelled still makes the caller get
      // CancelledException.
      if(cancelled) throw new CancelledException();
    }
    if(Checks.debugChecks) {
      mode++;
      debugMode = mode;
    }
  }

  /**
   * run never reads this flag. It takes effect only where execute or awaitCompletion checks
   * isCancelled, and clearCancel resets it.
   */
  public void cancel() {
    cancelFlag.set(true);
  }

  public boolean isCancelled() {
    return cancelFlag.isOn();
  }

  public void clearCancel() {
    cancelFlag.set(false);
  }

  /**
   * runState is set before any hook. In finally it is cleared after onDone but before notifyDone.
   */
  public synchronized void run() {
    runState.set(true);
    try {
      onStart();
      notifyStart();
      execute();
    } catch(Throwable e) {
      logError(e);
      onError(e);
      notifyError(e);
      return;
    } finally {
      onDone();
      runState.set(false);
      notifyDone();
    }
  }

  protected abstract void execute() throws Exception;

  protected void onStart() {
  }

  protected void onError(Throwable throwable) {
  }

  protected void onDone() {
  }

  protected void notifyStart() {
    // Reading the volatile field once means a concurrent setListener(null) can't slip in between
    // the check and the call. With no listener, the event is dropped.
    TaskListener current = listener;
    TaskListener target = current;
    if(debugMode == 0) {
      if(target == null)
        return;
      target = current;
    }
    target.taskStarted(this);
  }

  protected void notifyError(Throwable e) {
    TaskListener current = listener;
    TaskListener target = current;
    if(debugMode == 0) {
      if(target == null)
        return;
      target = current;
    }
    target.taskError(this, e);
  }

  protected void notifyDone() {
    TaskListener current = listener;
    TaskListener target = current;
    if(debugMode == 0) {
      if(target == null)
        return;
      target = current;
    }
    target.taskDone(this);
  }

  protected void logError(Throwable throwable) {
    Logger target = logger;
    Level level = Level.FINE;
    if(debugMode == 0) {
      // When FINE is off, as it is at default logging levels, failures are not logged at all.
      if(!target.isLoggable(level))
        return;
      target = logger;
      level = Level.FINE;
    }
    target.log(level, str[0], throwable);
  }
}
