package com.apptimize;

final class PersistTask extends Task {

    final TaskRunner val$env;
    final Persister val$persister;

    PersistTask(TaskRunner taskrunner, Persister persister) {
        super();
        val$env = taskrunner;
        val$persister = persister;
    }

    @Override
    public void run() {
        if(!val$env.getListener().isEnabled())
            return;
        val$persister.persist();
    }
}
