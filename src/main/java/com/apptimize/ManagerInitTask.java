/*
 * Builds an ApptimizeManager from the application context and the other context's class loader,
 * and publishes it through an AtomicReference.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerInitTask extends Task {

    final Context appContext;
    final Context context;
    final AtomicReference managerReference;

    ManagerInitTask(Context appContext, Context context, AtomicReference managerReference) {
        super();
        this.appContext = appContext;
        this.context = context;
        this.managerReference = managerReference;
    }

    @Override
    public void run() {
        // appContext must be an Application instance; otherwise the cast throws
        // ClassCastException.
        ApptimizeManager manager = new ApptimizeManager((Application) appContext, context.getClassLoader());
        managerReference.set(manager);
    }
}
