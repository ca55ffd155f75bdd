/*
 * A thread that stores the primary clip into a shared AtomicReference. The reference is left
 * unchanged when there is no clipboard service or the read fails.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the primary clip on a thread with its own looper (the clipboard service needs one).
 */
class ClipboardReaderThread extends Thread {
    private final Context context;
    private final AtomicReference<ClipData> result;

    ClipboardReaderThread(Context context, AtomicReference<ClipData> result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public void run() {
        // Looper.prepare may run only once per thread, so each read needs a fresh thread object.
        Looper.prepare();
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                result.set(clipboard.getPrimaryClip());
            }
        } catch (SecurityException | NullPointerException e) {
            Logger.info("", "");
        }
    }
}
