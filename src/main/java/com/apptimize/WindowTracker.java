/*
 * Registers interceptors with ApptimizeCore as soon as it is built. Two of them share showHandler,
 * which forwards to onShown; the other two are the dialog and popup handlers, which are given this
 * tracker. On each show, onShown finds the window's root view and hands it to every registered
 * callback. Windows shown before a listener is added are not replayed to it.
 */
package com.apptimize;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the windows shown over an activity (dialogs, popups) through hooks on their show and dismiss
 * methods, where the hook bridge runs.
 */
class WindowTracker {
    static final String TAG = WindowTracker.class.getSimpleName();
    /**
     * Copy-on-write, so the loop in onShown iterates over a snapshot and is not disturbed by a
     * concurrent addListener.
     */
    final List<ViewBindingCallback> callbacks = new CopyOnWriteArrayList<>();
    private final MainThreadDispatcher dispatcher;
    private final TaskRunner storeOwner;
    final DialogHandler dialogHandler = new DialogHandler(this);
    final PopupWindowHandler popupHandler = new PopupWindowHandler(this);
    final MethodInterceptor showHandler = new MethodInterceptor() {
        @Override
        public void invoke3(Method method, Object window, Object[] args) {
            onShown(window);
        }
    };

    WindowTracker(MainThreadDispatcher dispatcher, TaskRunner storeOwner) {
        this.dispatcher = dispatcher;
        this.storeOwner = storeOwner;
        installHooks();
    }

    void addListener(WindowTrackerListener listener) {
        callbacks.add(listener);
    }

    /** A window was shown: its root view is bound under the window. */
    void onShown(Object window) {
        View root = null;
        // A dialog whose getWindow() is null falls through to the null-root warning, as does any
        // object that is neither a Dialog nor a PopupWindow.
        if (window instanceof Dialog && ((Dialog) window).getWindow() != null) {
            root = ((Dialog) window).getWindow().getDecorView();
        } else if (window instanceof PopupWindow) {
            root = ((PopupWindow) window).getContentView();
        }
        if (root == null) {
            Logger.warning(TAG, "" + window);
            return;
        }
        for (ViewBindingCallback callback : callbacks) {
            // Each callback gets its own ValueHolder, which wraps the window with a null second
            // value.
            callback.bindView(new ValueHolder(window, null), root);
        }
    }

    private void installHooks() {
        // Without a running core no interceptor is registered, so onShown and the two handlers are
        // never reached through hooks.
        if (!ApptimizeCore.isRunning()) {
            Logger.debug(TAG, "");
            return;
        }
        // A lookup that throws skips the registrations after it, while those made earlier stay;
        // the finally block calls stopBridge in either case.
        try {
            ApptimizeCore.addHookIfAbsent(Dialog.class.getDeclaredMethod(""), showHandler);
            ApptimizeCore.addHookIfAbsent(Dialog.class.getDeclaredMethod(""), dialogHandler);
            ApptimizeCore.addHookIfAbsent(PopupWindow.class.getDeclaredMethod("", View.class, Integer.TYPE, Integer.TYPE, Integer.TYPE), showHandler);
            ApptimizeCore.addHookIfAbsent(PopupWindow.class.getDeclaredMethod(""), popupHandler);
        } catch (NoSuchMethodException e) {
            Logger.warningThrowable(TAG, "", e);
        } finally {
            ApptimizeCore.stopBridge();
        }
    }
}
