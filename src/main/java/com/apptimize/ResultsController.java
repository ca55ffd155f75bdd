/*
 * Keeps listeners in a copy-on-write list and reports the store's results to them through tasks.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Tells its listeners about the results the metrics store holds.
class ResultsController {
    static final String TAG = "";

    final List<ResultsListener> listeners = new CopyOnWriteArrayList<ResultsListener>();
    private final MetricsStore store;

    ResultsController(MetricsStore store) {
        this.store = store;
    }

    MetricsStore getState() {
        return store;
    }

    void addListener(ResultsListener listener) {
        listeners.add(listener);
        // Every new listener triggers a ListenerDispatchTask at once, run on the calling thread.
        new ListenerDispatchTask(this).run();
    }

    void publish() {
        // Reads the store's results at call time and hands them to ResultsNotifyTask.
        new ResultsNotifyTask(this, store.getResults()).run();
    }

    static Callback createCallback(BaseModel model, Object options, Task completionCallback) {
        // The completion task is wrapped in a LoggingCompletionTask whose first argument is null.
        return new Callback(model, options, new LoggingCompletionTask(null, completionCallback));
    }
}
