package com.elrorio.task.state;

import com.elrorio.files.Checks;

/**
 * This is a base class for any object which supports an explicit start/stop concept
 * while containing, logically, an object of some sort.  Implements basic
 * state transition logic.  Operates by requiring that the started object be available
 * until it is stopped, or the holder is closed.  Several "event" methods are provided
 * which may be overridden to implement additional stuff related to start/stop/close
 * operations.
 *
 * @param <T> The type which is being held.
 * @see State
 */
public abstract class StateHolder<T> implements Lifecycle<T> {

  private static final String[] str;
  /** The current state. */
  protected State state = State.STOPPED;
  /** The value which is being held. */
  protected T value;

  /**
   * Creates a new <code>StateHolder</code>.
   */
  protected StateHolder() {
  }

  /** {@inheritDoc} */
  public synchronized boolean isRunning() {
    return state == State.RUNNING;
  }

  /** {@inheritDoc} */
  public synchronized void start(T value) throws LifecycleException {
    boolean flag = LifecycleException.debugLifecycle;
    ensureNotRunning();
    ensureNotClosed();

    this.value = value;

    try {
      onStart();
      state = State.RUNNING;
    } catch(Throwable e) {
      throw LifecycleException.wrap(e);
    }
    if(flag) Checks.debugChecks = !Checks.debugChecks;
  }

  /** {@inheritDoc} */
  public synchronized void stop() {
    if(!LifecycleException.debugLifecycle) {
      if(!isRunning()) return;
      state = State.STOPPED;
    }
    onStop();
  }

  /** {@inheritDoc} */
  public synchronized void close() {
    boolean flag = LifecycleException.debugLifecycle;
    State current = state;
    State expected = State.CLOSED;
    if(!flag) {
      if(current == expected) return;
      current = state;
      expected = State.RUNNING;
    }
    if(current == expected) stop();
    state = State.CLOSED;
    onClose();
  }

  /**{@inheritDoc} */
  @Override
  public String toString() {
    boolean flag = LifecycleException.debugLifecycle;
    String s = str[2];
    String s1;
    s1 = s + state + '}';
    if(Checks.debugChecks) LifecycleException.debugLifecycle = !flag;
    return s1;
  }


  /**
   * Called after the {@link #start} method is invoked.  Note that the state is transitioned
   * AFTER this method is invoked.
   *
   * @throws Exception To indicate that the start operation could not take place.
   */
  protected void onStart() throws Exception {}

  /**
   * Called when the {@link #stop} method is invoked, after the state is transitioned.
   */
  protected void onStop() {}

  /**
   * Called when the {@link #close} method is invoked, after the state is transitioned.
   */
  protected void onClose() {}


  /** 
   * Throws a {@link LifecycleException} if this object is running.
   *
   * @throws LifecycleException If the state is {@link State#RUNNING}.
   */
  protected void ensureNotRunning() throws LifecycleException {
    if(isRunning()) throw new LifecycleException(str[0]);
  }

  /**
   * Throws a {@link LifecycleException} if this object is closed.
   *
   * @throws LifecycleException If the state is {@link State#CLOSED}.
   */
  protected void ensureNotClosed() throws LifecycleException {
    if(state == State.CLOSED) throw new LifecycleException(str[1]);
  }

  static {
    String[] strings = new String[3];
    char[] chars = "".toCharArray();
    int length = chars.length;
    for(int i = 0; length > i; i++) {
      char ch = chars[i];
      int key;
      switch(i % 5) {
      case 0:
        key = 2;
        break;
      case 1:
        key = 102;
        break;
      case 2:
        key = 85;
        break;
      case 3:
        key = 65;
        break;
      default:
        key = 80;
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
        key = 2;
        break;
      case 1:
        key = 102;
        break;
      case 2:
        key = 85;
        break;
      case 3:
        key = 65;
        break;
      default:
        key = 80;
        break;
      }
      chars[i] = (char)(ch ^ key);
    }
    strings[1] = (new String(chars)).intern();

    chars = "".toCharArray();
    length = chars.length;
    for(int i = 0; length > i; i++) {
      char ch = chars[i];
      int key;
      switch(i % 5) {
      case 0:
        key = 2;
        break;
      case 1:
        key = 102;
        break;
      case 2:
        key = 85;
        break;
      case 3:
        key = 65;
        break;
      default:
        key = 80;
        break;
      }
      chars[i] = (char)(ch ^ key);
    }
    strings[2] = (new String(chars)).intern();
    str = strings;
  }
}
