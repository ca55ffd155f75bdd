package com.apptimize;

class FlushTask extends Task {

    final FlushHandler handler;
    final TaskRunner val$env;

    FlushTask(FlushHandler flushhandler, TaskRunner taskrunner) {
        super();
        handler = flushhandler;
        val$env = taskrunner;
    }

    @Override
    public void run() {
        
        if(!val$env.getListener().isEnabled())
            return;
        
        if(handler.flusher != null)
        {
            handler.flusher.sendPendingEvents();
        }
    }
}
