package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Iterator;

class LifecycleDispatcher
        implements Application.ActivityLifecycleCallbacks
{
  final ApptimizeManager manager;

  private LifecycleDispatcher(ApptimizeManager paramBaseApptimize)
  {
    this.manager = paramBaseApptimize;
  }

  public void onActivityCreated(Activity paramActivity, Bundle paramBundle)
  {
    int flag = ActivityLifecycleTracker.flag;
    Iterator localIterator = this.manager.lifecycleListeners.iterator();
    while (localIterator.hasNext())
    {
      ActivityLifecycleCallback lifecycleListener = (ActivityLifecycleCallback)localIterator.next();
      lifecycleListener.onCreated(paramActivity);
      if (flag != 0) {
        break;
      }
    }
  }

  public void onActivityStarted(Activity paramActivity)
  {
    int flag = ActivityLifecycleTracker.flag;
    Iterator localIterator = this.manager.lifecycleListeners.iterator();
    while (localIterator.hasNext())
    {
      ActivityLifecycleCallback lifecycleListener = (ActivityLifecycleCallback)localIterator.next();
      lifecycleListener.onStarted(paramActivity);
      if (flag != 0) {
        break;
      }
    }
  }

  public void onActivityResumed(Activity paramActivity)
  {
    int flag = ActivityLifecycleTracker.flag;
    Iterator localIterator = this.manager.lifecycleListeners.iterator();
    while (localIterator.hasNext())
    {
      ActivityLifecycleCallback lifecycleListener = (ActivityLifecycleCallback)localIterator.next();
      lifecycleListener.onResumed(paramActivity);
      if (flag != 0) {
        break;
      }
    }
  }

  public void onActivityPaused(Activity paramActivity)
  {
    int flag = ActivityLifecycleTracker.flag;
    Iterator localIterator = this.manager.lifecycleListeners.iterator();
    while (localIterator.hasNext())
    {
      ActivityLifecycleCallback lifecycleListener = (ActivityLifecycleCallback)localIterator.next();
      lifecycleListener.onPaused(paramActivity);
      if (flag != 0) {
        break;
      }
    }
  }

  public void onActivityStopped(Activity paramActivity)
  {
    int flag = ActivityLifecycleTracker.flag;
    Iterator localIterator = this.manager.lifecycleListeners.iterator();
    while (localIterator.hasNext())
    {
      ActivityLifecycleCallback lifecycleListener = (ActivityLifecycleCallback)localIterator.next();
      lifecycleListener.onStopped(paramActivity);
      if (flag != 0) {
        break;
      }
    }
  }

  public void onActivitySaveInstanceState(Activity paramActivity, Bundle paramBundle)
  {
    int flag = ActivityLifecycleTracker.flag;
    Iterator localIterator = this.manager.lifecycleListeners.iterator();
    while (localIterator.hasNext())
    {
      ActivityLifecycleCallback lifecycleListener = (ActivityLifecycleCallback)localIterator.next();
      lifecycleListener.onSaveInstanceState(paramActivity);
      if (flag != 0) {
        break;
      }
    }
  }

  public void onActivityDestroyed(Activity paramActivity)
  {
    int flag = ActivityLifecycleTracker.flag;
    Iterator localIterator = this.manager.lifecycleListeners.iterator();
    while (localIterator.hasNext())
    {
      ActivityLifecycleCallback lifecycleListener = (ActivityLifecycleCallback)localIterator.next();
      lifecycleListener.onDestroyed(paramActivity);
      if (flag != 0) {
        break;
      }
    }
  }

  LifecycleDispatcher(ApptimizeManager paramBaseApptimize, AccessMarker marker)
  {
    this(paramBaseApptimize);
  }
}
