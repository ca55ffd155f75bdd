/*
 * Tracks which activities are started and resumed, and turns the first start into launch or
 * foreground callbacks and a pending stop into a background callback for registered listeners. The
 * ActivityTracker registered on the lifecycle source, markResumed and markPaused feed the activity
 * sets, and onActivityAttached starts the notice path when the started set was empty. scheduleStop
 * moves the state to STOPPING and arms the timer built around a StopTask, while onBecomeVisible
 * completes a pending stop. State changes happen under this object's lock, but listeners are
 * called outside it, and each new listener first receives a replay of the last announced stage.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements ActivityListenerRegistry, Marker {
  /**
   * Handed to every GuardedActivityListener that addListener creates, so all wrapped listeners
   * share it.
   */
  private final CacheManager guard;
  
  /**
   * Held weakly so the tracker never keeps a finished activity alive; it starts empty, so
   * dispatchToListener replays nothing until a start has been announced.
   */
  private WeakReference<Activity> currentActivity = new WeakReference<>(null);
  
  /**
   * A copy-on-write list lets the notify loops iterate outside the lock while addListener appends
   * concurrently.
   */
  private List<GuardedActivityListener> listeners = new CopyOnWriteArrayList<>();
  
  /**
   * Last stage announced to listeners, replayed to late listeners; NONE until the first
   * notification.
   */
  private LifecycleStage visibility = LifecycleStage.NONE;
  
  /**
   * Weak keys let collected activities drop out; onActivityAttached uses this set being empty to
   * detect the first start.
   */
  Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
  
  private Set<Activity> resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
  
  private final TaskRunner storeOwner;
  
  private AppState state;
  
  private TaskScheduler timer;
  
  public static int flag;
  
  private static final String[] messages = new String[] { decode(""), decode(""), decode(""), decode("") };
  
  private static final String className = ActivityLifecycleTracker.class.getSimpleName();
  
  public ActivityLifecycleTracker(LifecycleSource lifecycleSource, TaskRunner storeOwner, CacheManager guard) {
    int flag = ActivityLifecycleTracker.flag;
    this.guard = guard;
    this.storeOwner = storeOwner;
    // One stop task is created here and reused; scheduleStop only reschedules or fires it.
    this.timer = storeOwner.getScheduler().createTask(new StopTask(this));
    this.state = AppState.NOT_STARTED;
    // The lifecycle source is optional; with null, no lifecycle callbacks are registered here.
    if (lifecycleSource != null)
      lifecycleSource.register(new ActivityTracker(this, null)); 
    if (flag != 0)
      Traceable.counter++; 
  }
  
  final synchronized void markPaused(Activity activity) {
    this.resumedActivities.remove(activity);
  }
  
  synchronized void markResumed(Activity activity) {
    this.resumedActivities.add(activity);
  }
  
  /**
   * Walks the current thread's stack and returns true at the first frame whose class name and
   * method name both match the stored strings, false if none does.
   */
  final boolean calledFromLifecycle() {
    int flag = ActivityLifecycleTracker.flag;
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    for (int i = 0; i < stackTrace.length; i++) {
      StackTraceElement element = stackTrace[i];
      if (element.getClassName().equals(messages[1]) && element.getMethodName().equals(messages[0]))
        return true; 
      if (flag != 0)
        break; 
    } 
    return false;
  }
  
  /**
   * Picks the transition under the lock, then calls listeners after the lock is released so
   * listener code cannot block other state changes.
   */
  private void onActivityStarted(Activity activity) {
    int flag = ActivityLifecycleTracker.flag;
    boolean notify = false;
    boolean launched = false;
    synchronized (this) {
      // The switch-map table turns the state's ordinal into a case number; which state reaches
      // which case is fixed by that table, not by enum order.
      switch (LifecycleSwitchMap.state[this.state.ordinal()]) {
        case 1:
          // This case only warns and leaves the state unchanged.
          Logger.warningLocal(className, messages[2]);
          if (flag == 0)
            break; 
        case 2:
          // This case marks the app started without notifying anyone.
          this.state = AppState.STARTED;
          if (flag == 0)
            break; 
        case 3:
          this.state = AppState.STARTED;
          notify = true;
          launched = true;
          if (flag == 0)
            break; 
        case 4:
          this.state = AppState.STARTED;
          notify = true;
          break;
        default:
          break;
      } 
    } 
    if (notify) {
      // Stage and activity are stored before the loop so a listener added during it replays the
      // same stage.
      this.visibility = launched ? LifecycleStage.LAUNCHED : LifecycleStage.FOREGROUND;
      this.currentActivity = new WeakReference<>(activity);
      for (ActivityListener listener : this.listeners) {
        // A launch sends only onLaunched to each listener; onForeground is sent only when launched
        // is false.
        if (launched) {
          listener.onLaunched(activity);
          if (flag == 0)
            continue; 
        } 
        listener.onForeground(activity);
        if (flag != 0)
          break; 
      }  
    } 
  }
  
  /**
   * Only a STOPPING state becomes STOPPED and triggers onBackground; any other state leaves both
   * the state and the listeners untouched.
   */
  final void onBecomeVisible() {
    int flag = ActivityLifecycleTracker.flag;
    boolean stopped;
    synchronized (this) {
      if (this.state == AppState.STOPPING) {
        this.state = AppState.STOPPED;
        stopped = true;
        if (flag != 0)
          stopped = false; 
      } else {
        stopped = false;
      } 
    } 
    if (stopped) {
      this.visibility = LifecycleStage.BACKGROUND;
      for (ActivityListener listener : this.listeners) {
        listener.onBackground();
        if (flag != 0)
          break; 
      } 
    } 
  }
  
  /**
   * A call while STOPPING or STOPPED only logs a warning and does not re-arm the timer.
   */
  synchronized void scheduleStop(boolean immediately) {
    if (this.state == AppState.STOPPING || this.state == AppState.STOPPED) {
      Logger.warningFallback(className, messages[3]);
    } else {
      this.state = AppState.STOPPING;
      if (immediately) {
        this.timer.scheduleNow();
        if (flag == 0)
          return; 
      } 
      // A non-immediate stop waits the fixed 600 delay before the task runs.
      this.timer.reschedule(600L);
    } 
  }
  
  /**
   * Emptiness check and insertion share one locked step, so of two concurrent attaches only one
   * sees the set empty; for example, attaching A to an empty set sends a start notice, and
   * attaching B while A is held only adds B.
   */
  final void onActivityAttached(Activity activity) {
    boolean wasEmpty;
    synchronized (this) {
      wasEmpty = this.startedActivities.isEmpty();
      this.startedActivities.add(activity);
    } 
    if (wasEmpty)
      onActivityStarted(activity); 
  }
  
  @Override
  public void addListener(ActivityListener listener) {
    // The replay goes to the raw listener, while later events reach it through the
    // GuardedActivityListener wrapper added next.
    dispatchToListener(listener);
    this.listeners.add(new GuardedActivityListener(this.guard, listener));
  }
  
  private void dispatchToListener(ActivityListener listener) {
    int flag = ActivityLifecycleTracker.flag;
    // Nothing is replayed when no activity was recorded or it has been collected; stages without a
    // case fall to default.
    Activity activity = this.currentActivity.get();
    if (activity != null)
      switch (LifecycleSwitchMap.stage[this.visibility.ordinal()]) {
        case 1:
          listener.onLaunched(activity);
          if (flag == 0)
            break; 
        case 2:
          listener.onBackground();
          if (flag == 0)
            break; 
        case 3:
          listener.onForeground(activity);
          break;
        default:
          break;
      }  
  }
  
  // Strings are stored XOR-masked with a repeating five-value key.
  private static String decode(String s) {
    // XOR is its own inverse, so this routine both masks and unmasks; the result is interned.
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key cycles with the index, e.g. index 7 gives 7 % 5 = 2 and uses 75.
      switch (i % 5) {
        case 0:
          key = 109;
          break;
        case 1:
          key = 41;
          break;
        case 2:
          key = 75;
          break;
        case 3:
          key = 16;
          break;
        default:
          key = 88;
          break;
      } 
      chars[i] = (char) (chars[i] ^ key);
    } 
    return new String(chars).intern();
  }
}
