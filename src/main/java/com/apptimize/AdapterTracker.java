/*
 * Hooks three methods through the native bridge when it runs: adapter layout, adapter item click
 * and view click, each with its own interceptor built here. The interceptors call trackView, which
 * refreshes a TrackedView and posts the shared drain task to the dispatcher. The drain polls the
 * concurrent queue and runs every ViewClickTask it finds, stopping at the first empty poll.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Follows adapter views and clicks: re-binds an adapter view's items when it lays them out again, and runs
 * the click actions of a clicked view or item (handlers installed where the hook bridge runs).
 */
class AdapterTracker {
    static final String TAG = AdapterTracker.class.getSimpleName();
    static final String logTag = TAG;
    final NodeFactory bindingLookup;
    final NodeFactory bindings;
    final MainThreadDispatcher executor;
    /**
     * Filled from hook callbacks and emptied by the drain, which may run on different threads;
     * poll returns null when the queue is empty, and that ends the drain loop.
     */
    final Queue<ViewClickTask> queue = new ConcurrentLinkedQueue<>();
    final AdapterViewHandler layoutHandler;
    final AdapterItemClickHandler itemClickHandler;
    final ViewClickHandler clickHandler;
    /**
     * One reusable task: posting it several times only means later runs may find the queue already
     * empty.
     */
    private final Task drain = new Task() {
        @Override
        public void run() {
            for (ViewClickTask task = queue.poll(); task != null; task = queue.poll()) {
                task.run();
            }
        }
    };

    AdapterTracker(NodeFactory factory, MainThreadDispatcher executor) {
        this.bindingLookup = factory;
        // Both lookup fields refer to the same factory.
        this.bindings = factory;
        this.executor = executor;
        this.layoutHandler = new AdapterViewHandler(this);
        this.itemClickHandler = new AdapterItemClickHandler(this);
        this.clickHandler = new ViewClickHandler(this);
        // Without a running bridge, addHookIfAbsent would only log, so the handlers exist but
        // nothing is hooked.
        if (!ApptimizeCore.isRunning()) {
            Logger.debug(TAG, "");
            return;
        }
        try {
            ApptimizeCore.addHookIfAbsent(AdapterView.class.getDeclaredMethod(""), layoutHandler);
            ApptimizeCore.addHookIfAbsent(AdapterView.class.getDeclaredMethod("", View.class, Integer.TYPE, Long.TYPE), itemClickHandler);
            ApptimizeCore.addHookIfAbsent(View.class.getDeclaredMethod(""), clickHandler);
        } catch (NoSuchMethodException e) {
            Logger.warningThrowable(TAG, "", e);
        } finally {
            // Runs even when a method lookup throws. It installs the hooks added before the
            // failure and clears the pending batch.
            ApptimizeCore.stopBridge();
        }
    }

    /** Brings the adapter view's item bindings up to date; the queued clicks run after. */
    void trackView(AdapterView<?> adapterView, TrackedView tracked) {
        tracked.onDetach();
        executor.post(drain);
    }
}
