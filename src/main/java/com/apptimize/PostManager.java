/*
 * Queues RequestBuilder entries and posts them as one JSON array to a fixed URL through the
 * owner's client. add goes through EntryStoreTask, and addEntry filters against the optional
 * whitelist. post works on a copy of the queue, sets a fresh latch, posts, then runs
 * PostEntriesTask and LatchWaitTask with that latch. send removes the posted entries when a
 * connection was returned and counts the current latch down. setAllowed and restore change the
 * queue under the same lock as addEntry.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;

// Posts request entries to one upload URL; entries stay until a post of them is accepted.
class PostManager {
    private static final String TAG = "";

    final FlushHandler owner;
    private final String url;
    /**
     * Guarded by this; since post works on a copy, entries added during a post stay queued after
     * removeAll.
     */
    private final List<RequestBuilder> entries = new ArrayList<RequestBuilder>();
    /**
     * Holds the latch of the latest post; send counts down whichever latch is current when it
     * runs.
     */
    final AtomicReference<CountDownLatch> latch = new AtomicReference<CountDownLatch>();
    /**
     * Null lets every target through; entries with a null target are always kept.
     */
    private Set whitelist;

    PostManager(FlushHandler owner, String url) {
        this.owner = owner;
        this.url = url;
        // StartupTask runs right away, on the constructing thread.
        new StartupTask(this).run();
    }

    void add(RequestBuilder builder) {
        new EntryStoreTask(this, builder, null).run();
    }

    // Posts the entries held now; returns the accepted connection, or null.
    HttpURLConnection post() {
        List<RequestBuilder> posted;
        synchronized (this) {
            // Copied under the lock so the JSON build and network call run without holding it.
            posted = new ArrayList<RequestBuilder>(entries);
        }
        // An empty queue makes no request.
        if (posted.isEmpty()) {
            return null;
        }
        JSONArray body = new JSONArray();
        try {
            for (RequestBuilder entry : posted) {
                body.put(entry.toJson());
            }
        } catch (JSONException e) {
            // One entry failing toJson abandons the whole post, and every entry stays queued.
            Logger.errorThrowable(TAG, "", e);
            return null;
        }
        // The latch is stored before the request so send can find and release it.
        CountDownLatch done = new CountDownLatch(1);
        latch.set(done);
        HttpURLConnection connection = owner.client.post(url, body.toString());
        new PostEntriesTask(this, posted, connection).run();
        new LatchWaitTask(this, done).run();
        return connection;
    }

    // After a post: drops what was accepted, keeps the rest.
    void send(List posted, HttpURLConnection connection) {
        synchronized (this) {
            // A null connection keeps all posted entries for the next post.
            if (connection != null) {
                entries.removeAll(posted);
            }
        }
        CountDownLatch done = latch.get();
        if (done != null) {
            done.countDown();
        }
    }

    synchronized void addEntry(RequestBuilder builder) {
        if (whitelist == null || builder.getTarget() == null || whitelist.contains(builder.getTarget())) {
            entries.add(builder);
        }
    }

    synchronized void setAllowed(Set types) {
        whitelist = types;
        // Walks backwards so removing by index never skips the element after a removed one.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).getTarget() != null && !types.contains(entries.get(i).getTarget())) {
                entries.remove(i);
            }
        }
    }

    // Takes back what was kept in the owner's store while posting was off.
    void restore() {
        // Each stored builder goes through addEntry, so the current whitelist also filters
        // restored entries.
        for (RequestBuilder builder : owner.store.takeAll()) {
            addEntry(builder);
        }
    }

    static void checkThread(PostManager manager) {
        manager.owner.storeOwner.getListener().checkThread();
    }

}
