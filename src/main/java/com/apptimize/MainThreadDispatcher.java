/*
 * Posts tasks to a handler on the main looper and keeps a weak reference to the activity in front.
 * Items that need an activity call withActivity on the main thread; if there is none, they wait in
 * a list until setActivity hands the activity to all of them. The class also keeps at most one
 * layout listener per view and runs binding actions on the main thread or on the view's own queue.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Runs the view-binding work on the main thread and knows the activity in front.
 */
public class MainThreadDispatcher {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak so that a finished activity can be collected, after which getActivity returns null.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    /**
     * Touched only from methods that call checkThread first, so it needs no lock.
     */
    private final List<Nameable> waiting = new ArrayList<>();
    private final Map<View, LayoutListener> layoutListeners = new WeakHashMap<>();

    void checkActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("");
        }
    }

    void checkThread() {
        if (!AppUtils.isOnMainThread()) {
            throw new IllegalStateException("");
        }
    }

    void checkReady() {
        // Fails when the main looper's thread is missing or has ended, since posted work would
        // never run.
        if (handler.getLooper().getThread() == null || !handler.getLooper().getThread().isAlive()) {
            throw new IllegalStateException("");
        }
    }

    /** Runs the task on the main thread after the work already queued there. */
    void post(Task task) {
        handler.post(task);
    }

    /** Runs the task now when on the main thread, else posts it. */
    void execute(Task task) {
        if (AppUtils.isOnMainThread()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    /** Runs the task on the main thread before the work already queued there. */
    void dispatch(Task task) {
        // Puts the task ahead of all pending messages, so it runs before anything posted earlier.
        handler.postAtFrontOfQueue(task);
    }

    Activity getActivity() {
        return current.get();
    }

    void setActivity(Activity activity) {
        checkThread();
        current = new WeakReference<>(activity);
        // Copied and cleared first, so a callback that adds to the waiting list does not disturb
        // this loop.
        List<Nameable> ready = new ArrayList<>(waiting);
        waiting.clear();
        for (Nameable item : ready) {
            item.onActivity(activity);
        }
    }

    void releaseActivity(Activity activity) {
        // Compares by identity, so releasing an activity that is no longer in front leaves the
        // current one in place.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    /** Hands the activity in front to the item, now or once one is set. */
    void withActivity(Nameable item) {
        checkThread();
        Activity activity = current.get();
        if (activity != null) {
            item.onActivity(activity);
        } else {
            waiting.add(item);
        }
    }

    /** From any thread: hands the activity in front to the item on the main thread. */
    void postWithActivity(final Nameable item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                withActivity(item);
            }
        });
    }

    void prepareSnapshot() {
        checkThread();
    }

    void prepareApply() {
        checkThread();
    }

    void scheduleFor(View view, BindingAction action) {
        if (AppUtils.isOnMainThread()) {
            action.run();
        } else {
            // Off the main thread, the action is queued on the view itself rather than on this
            // dispatcher's handler.
            view.post(action);
        }
    }

    /** Runs after the call being intercepted has returned. */
    void schedule(ScheduledBinding binding) {
        handler.post(binding);
    }

    /** One layout listener per view: replaces the previous one and runs the new one once now. */
    void addLayoutListener(View view, LayoutListener listener) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        LayoutListener previous = layoutListeners.put(view, listener);
        // A dead observer cannot remove or add listeners, so both steps are skipped; the map still
        // records the new listener.
        if (previous != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(previous);
        }
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(listener);
        }
        // Runs once right away, so the view is handled without waiting for its next layout.
        listener.onGlobalLayout();
    }

    static void refresh(MainThreadDispatcher owner, Activity expectedActivity) {
        // A null or finishing activity leaves the current one unchanged.
        if (expectedActivity != null && !expectedActivity.isFinishing()) {
            owner.setActivity(expectedActivity);
        }
    }
}
