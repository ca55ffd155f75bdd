/*
 * Sends the handler manager's pending events, but only when the store owner's listener is enabled
 * and the handler has a manager.
 */
package com.apptimize;

class FlushTask extends Task {

    final FlushHandler handler;
    final TaskRunner storeOwner;

    FlushTask(FlushHandler handler, TaskRunner storeOwner) {
        super();
        this.handler = handler;
        this.storeOwner = storeOwner;
    }

    @Override
    public void run() {
        
        if(!storeOwner.getListener().isEnabled())
            return;
        
        // A null manager is skipped without error.
        if(handler.manager != null)
        {
            handler.manager.sendPendingEvents();
        }
    }
}
