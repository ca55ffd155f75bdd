/*
 * Listener that reports priority 0, ignores lifecycle callbacks and skipped events, and holds one
 * Subscription that flush cancels.
 */
package com.apptimize;

class EventSink extends BaseListener {
    private EventRegistry dispatcher;
    
    private Subscription subscriber = null;
    
    public EventSink(EventRegistry dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public int getPriority() {return 0;}

    @Override
    public void onStart() {}

    @Override
    public void onPause() {}

    @Override
    public void onStop() {}

    @Override
    public void onEvent(String name, String indicator, long hash, Object[] parameters) {
        // Resolves the registry entry for the event name and reads its subscriber's priority.
        dispatcher.forName(name).getSubscriber().getPriority();
    }

    @Override
    public void onEventSkipped(String name, String indicator, long hash, Object[] parameters) {

    }

    @Override
    public void setSubscriber(Subscription sub) {
        subscriber = sub;
    }

    @Override
    public void flush() {
        // The field is not cleared, so a later flush cancels the same subscription again unless
        // setSubscriber replaced it.
        if (subscriber != null) subscriber.cancel();
    }
}
