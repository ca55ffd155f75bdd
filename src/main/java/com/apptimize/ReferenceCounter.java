package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Counts the holders of the experiment state; listeners hear each change of depth
public class ReferenceCounter {
    private final List<DepthChangeHandler> listeners = new CopyOnWriteArrayList<DepthChangeHandler>();

    public void addListener(DepthChangeHandler handler) {
        listeners.add(handler);
    }

    public void acquire() {
        notifyListeners(1);
    }

    public void release() {
        notifyListeners(-1);
    }

    private void notifyListeners(int delta) {
        for (DepthChangeHandler handler : listeners) {
            handler.onDepthChanged(Integer.valueOf(delta));
        }
    }
}
