/*
 * A Task built for either an adapter-item click handler or a plain view click handler, together
 * with the matching binding; running it calls the binding's onStart.
 */
package com.apptimize;

/** A bound view (or adapter view) was clicked: run its click actions. */
class ViewClickTask extends Task {
    final Object handler;
    final ViewBinding binding;

    ViewClickTask(AdapterItemClickHandler handler, TrackedView binding) {
        this.handler = handler;
        this.binding = binding;
    }

    ViewClickTask(ViewClickHandler handler, ViewBinding binding) {
        this.handler = handler;
        this.binding = binding;
    }

    @Override
    public void run() {
        binding.onStart();
    }
}
