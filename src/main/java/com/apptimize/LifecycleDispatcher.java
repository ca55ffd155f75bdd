/*
 * Relays every Android activity lifecycle callback to the manager's registered listeners, one
 * listener method per callback, in the order the manager's collection iterates.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Iterator;

class LifecycleDispatcher
        implements Application.ActivityLifecycleCallbacks
{
  /**
   * Supplies lifecycleListeners, which is re-read on every callback, so listeners added later are
   * reached by later events.
   */
  final ApptimizeManager manager;

  private LifecycleDispatcher(ApptimizeManager manager)
  {
    this.manager = manager;
  }

  /**
   * The flag is read once per callback before the loop; when it is nonzero, only the first
   * listener is called.
   */
  public void onActivityCreated(Activity activity, Bundle bundle)
  {
    int flag = ActivityLifecycleTracker.flag;
    // An empty listener collection makes every callback a no-op.
    Iterator iterator = this.manager.lifecycleListeners.iterator();
    while (iterator.hasNext())
    {
      ActivityLifecycleCallback lifecycleListener = (ActivityLifecycleCallback)iterator.next();
      lifecycleListener.onCreated(activity);
      if (flag != 0) {
        break;
      }
    }
  }

  public void onActivityStarted(Activity activity)
  {
    int flag = ActivityLifecycleTracker.flag;
    Iterator iterator = this.manager.lifecycleListeners.iterator();
    while (iterator.hasNext())
    {
      ActivityLifecycleCallback lifecycleListener = (ActivityLifecycleCallback)iterator.next();
      lifecycleListener.onStarted(activity);
      if (flag != 0) {
        break;
      }
    }
  }

  public void onActivityResumed(Activity activity)
  {
    int flag = ActivityLifecycleTracker.flag;
    Iterator iterator = this.manager.lifecycleListeners.iterator();
    while (iterator.hasNext())
    {
      ActivityLifecycleCallback lifecycleListener = (ActivityLifecycleCallback)iterator.next();
      lifecycleListener.onResumed(activity);
      if (flag != 0) {
        break;
      }
    }
  }

  public void onActivityPaused(Activity activity)
  {
    int flag = ActivityLifecycleTracker.flag;
    Iterator iterator = this.manager.lifecycleListeners.iterator();
    while (iterator.hasNext())
    {
      ActivityLifecycleCallback lifecycleListener = (ActivityLifecycleCallback)iterator.next();
      lifecycleListener.onPaused(activity);
      if (flag != 0) {
        break;
      }
    }
  }

  public void onActivityStopped(Activity activity)
  {
    int flag = ActivityLifecycleTracker.flag;
    Iterator iterator = this.manager.lifecycleListeners.iterator();
    while (iterator.hasNext())
    {
      ActivityLifecycleCallback lifecycleListener = (ActivityLifecycleCallback)iterator.next();
      lifecycleListener.onStopped(activity);
      if (flag != 0) {
        break;
      }
    }
  }

  /**
   * The Bundle is not passed on; listeners receive only the activity.
   */
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
  {
    int flag = ActivityLifecycleTracker.flag;
    Iterator iterator = this.manager.lifecycleListeners.iterator();
    while (iterator.hasNext())
    {
      ActivityLifecycleCallback lifecycleListener = (ActivityLifecycleCallback)iterator.next();
      lifecycleListener.onSaveInstanceState(activity);
      if (flag != 0) {
        break;
      }
    }
  }

  public void onActivityDestroyed(Activity activity)
  {
    int flag = ActivityLifecycleTracker.flag;
    Iterator iterator = this.manager.lifecycleListeners.iterator();
    while (iterator.hasNext())
    {
      ActivityLifecycleCallback lifecycleListener = (ActivityLifecycleCallback)iterator.next();
      lifecycleListener.onDestroyed(activity);
      if (flag != 0) {
        break;
      }
    }
  }

  /**
   * Delegates to the private constructor; the marker is not stored.
   */
  LifecycleDispatcher(ApptimizeManager manager, AccessMarker marker)
  {
    this(manager);
  }
}
