package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerInitTask extends Task {

    final Context val$appCtx;
    final Context val$ctx;
    final AtomicReference val$managerReference;

    ManagerInitTask(Context context, Context context1, AtomicReference atomicreference) {
        super();
        val$appCtx = context;
        val$ctx = context1;
        val$managerReference = atomicreference;
    }

    @Override
    public void run() {
        ApptimizeManager apptimizemanager = new ApptimizeManager((Application)val$appCtx, val$ctx.getClassLoader());
        val$managerReference.set(apptimizemanager);
    }
}
