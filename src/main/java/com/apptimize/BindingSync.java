/*
 * Sends the bound-view state of the front activity over the dashboard connection, and relays image
 * requests and answers between the dashboard and the session's image loader. An update runs from
 * beginUpdate to endUpdate, and the id set by beginUpdate is attached to the message sent at the
 * end. schedule merges repeated calls into one posted send until that send runs.
 */
package com.apptimize;

import android.app.Activity;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the dashboard's editor in step with the bound views: sends the bindings of the activity in front
 * after an editor update or a change of the views, asks the dashboard for the images the loader lacks and
 * hands its answers to the loader.
 */
class BindingSync implements ImageLoaderListener {
    private static final String TAG = BindingSync.class.getSimpleName();
    final LogSession session;
    private final EventUploader uploader;
    private final TaskRunner store;
    private final MainThreadDispatcher dispatcher;
    /**
     * Id of the update in progress, or null when there is none; putOpt then leaves it out of the
     * message.
     */
    private String updateId;
    private boolean scheduled;
    private final Task send = new Task() {
        @Override
        public void run() {
            // The flag is cleared before sending, so a schedule call made during the send posts
            // another run instead of being lost.
            scheduled = false;
            sendBindings();
        }
    };

    BindingSync(LogSession session, EventUploader uploader, TaskRunner store, MainThreadDispatcher dispatcher) {
        this.session = session;
        this.uploader = uploader;
        this.store = store;
        this.dispatcher = dispatcher;
    }

    void beginUpdate(String id) {
        this.updateId = id;
    }

    void endUpdate() {
        // Sends only when beginUpdate ran since the last end. Clearing the id afterwards keeps
        // later scheduled sends from carrying it.
        if (updateId != null) {
            sendBindings();
            updateId = null;
        }
    }

    void applyJson(JSONObject json) {
        session.imageLoader.onImageResponse(json);
    }

    /** Sends the bindings again soon, while the editor is connected. */
    void schedule() {
        // Skips when there is no uploader, when a send is already pending, or when the editor is
        // not connected.
        if (uploader == null || scheduled || !uploader.isConnected()) {
            return;
        }
        scheduled = true;
        dispatcher.post(send);
    }

    @Override
    public void requestImage(URI uri) {
        if (uploader == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("", store.getSessionId());
            message.put("", uri.toString());
            uploader.dispatch(message);
        } catch (JSONException e) {
            Logger.warningThrowable(TAG, "", e);
        }
    }

    private void sendBindings() {
        Activity activity = dispatcher.getActivity();
        // Nothing is sent without a front activity or an uploader; an update's end then passes
        // silently.
        if (activity == null || uploader == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("", store.getSessionId());
            message.putOpt("", updateId);
            message.put("", session.getBindingsJson(activity));
            uploader.dispatch(message);
        } catch (JSONException e) {
            Logger.warningThrowable(TAG, "", e);
        }
    }
}
