/*
 * Asks the persister to persist, but only while the store owner's listener reports enabled;
 * otherwise run returns without doing anything.
 */
package com.apptimize;

final class PersistTask extends Task {

    final TaskRunner storeOwner;
    final Persister persister;

    PersistTask(TaskRunner storeOwner, Persister persister) {
        super();
        this.storeOwner = storeOwner;
        this.persister = persister;
    }

    @Override
    public void run() {
        if(!storeOwner.getListener().isEnabled())
            return;
        persister.persist();
    }
}
