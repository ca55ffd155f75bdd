/*
 * Collects image URIs from enrollment changes by passing value changes through one converter per
 * supported scheme, then fetches the URIs not yet held in memory and notifies a callback when they
 * are ready. processUpdates clears the shared tracker and lets the converters refill it. fetchUris
 * marks uncached URIs as pending, routes each one by scheme to the listener, to the fetcher, or
 * nowhere, and registers the callback under the current request number. Results return through
 * onBitmapLoaded or onImageResponse, which cache the bitmap, clear its pending mark and call
 * notifyIfComplete. Only the latest request number can complete, because each fetchUris call
 * discards the pending URIs and callbacks of earlier requests.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles retrieval of images.
 * The entry points to this class fall into the following general categories:
 * 1. Load images for a list of enrollments -- {@link #load(List, com.apptimize.Task)}.
 * 2. Loading/caching images delivered in an image response -- {@link #onImageResponse(JSONObject)}.
 * 3. Handling of updated images.
 * 4. Reporting whether images are cached -- {@link #isCached(List)}.
 */
public class ImageLoader implements LifecycleComponent, ModelResourceLoader {

    private static final String tag = ImageLoader.class.getSimpleName();

    private final static Set<String> supportedSchemes;

    /**
     * Checks membership in the fixed set built in the static block; the constructor creates a
     * converter for exactly these schemes.
     */
    static public boolean isSupportedScheme(String scheme) {
        return supportedSchemes.contains(scheme);
    }

    static {
        // Wrapped unmodifiable so the scheme set cannot change after class load.
        supportedSchemes = Collections.unmodifiableSet(new SupportedSchemeSet());
    }

    /**
     * In-memory cache from URI to drawable; fetchUris skips any URI found here, and isCached
     * counts it as cached.
     */
    Map<URI, Drawable> drawablesByUri = new HashMap<>();
    /**
     * Reverse lookup from drawable to URI; its weak keys let an entry drop out once nothing else
     * references the drawable.
     */
    Map<Drawable, URI> uriByDrawable = new WeakHashMap<>();
    /**
     * URIs of the current request that are not yet cached; notifyIfComplete fires only when this
     * set is empty.
     */
    private Set<URI> pendingUris = new HashSet<>();
    /**
     * Request number under which each listener-delegated URI was asked for; onImageResponse uses
     * it to route a response to the right request, and this class never removes entries.
     */
    private Map<URI, Integer> requestIds = new HashMap<>();
    /**
     * Callbacks keyed by request number; fetchUris clears the map, so it only ever holds the
     * latest request's entry.
     */
    Map<Integer, List<Task>> callbacksByRequest = new ConcurrentHashMap<>();
    final TaskRunner storeOwner;
    private final Context context;
    private final MainThreadDispatcher dispatcher;
    ImageLoaderListener listener;
    final ImageFetcher imageFetcher;
    final ImageDiskCache diskCache = new ImageDiskCache(this);
    /**
     * Incremented once per fetchUris call; its current value names the only request that can still
     * complete.
     */
    private int requestCounter = 0;
    UpdateSubscription updateSubscriber;
    SourceLogger statusObserver;
    private Map<String, TypeConverter<?, ?>> converters;
    private UriPlaceholderSource tracker;

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // nothing
    }

    @Override
    public void onResume() {
        // nothing
    }

    @Override
    public long getCacheTimestamp() {
        return 0;
    }

    public ImageLoader(Context context, MainThreadDispatcher dispatcher, ExecutorService imageFetchExecutor, ConnectivityMonitor connectivityMonitor, TaskRunner storeOwner) {
        // Keeps the application context rather than the one passed in.
        this.context = context.getApplicationContext();
        this.dispatcher = dispatcher;
        this.storeOwner = storeOwner;
        try {
            // getDeclaredMethod throws NoSuchMethodException when no declared method with that
            // name takes a single String; the catch below logs it, and any subscription not yet
            // created in this block stays null.
            updateSubscriber = new UpdateSubscriptionBuilder(this).handler(strings[24], ImageLoader.class.getDeclaredMethod("", String.class)).subscribe(storeOwner.getListener());
            statusObserver = new ObserverBuilder(this).handler(strings[22], ImageLoader.class.getDeclaredMethod("", String.class)).subscribe(storeOwner.getListener());
        } catch (NoSuchMethodException e) {
            Logger.errorFallbackThrowable(tag, strings[23], e);
        }

        // The fetcher reports back through a bridge that holds this loader, and it shares the disk
        // cache, which the field initializer has already created by this point.
        imageFetcher = new ImageFetcher(new ImageLoadBridge(this, null), context, imageFetchExecutor, connectivityMonitor, diskCache);
        // One tracker is shared by every converter, so processUpdates can read the URIs they
        // record in a single place.
        tracker = new UriPlaceholderSource(this);

        converters = new HashMap<>();
        // Converters are keyed by scheme name, so processUpdates converts only value changes whose
        // key equals a supported scheme.
        for (String scheme : supportedSchemes) {
            converters.put(scheme, TypeConverters.create(tracker));
        }
    }

    public Resources getResources() {
        return context.getResources();
    }

    Context getContext() {
        return context;
    }

    public void setListener(ImageLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * Converts source to target using appropriate {@link com.apptimize.TypeConverter}, ensuring that
     * erasures line up properly
     */
    static private <S,T> void dispatchValue(TypeConverter<S, T> converter, Object object) throws JSONException, ValueConversionException {
        // The check happens at run time because the converter's generic source type is erased; a
        // value of the wrong class becomes a JSONException that carries the value's text.
        if (converter.getSourceClass().isInstance(object)) {
            // Whatever toTarget produces is not kept here; processUpdates reads the outcome from
            // the tracker afterwards.
            converter.toTarget(converter.getSourceClass().cast(object));
        } else {
            throw new JSONException(strings[10] + object);
        }
    }

    /**
     * Applies the given changes through the registered converters.
     * @param changes The enrollments whose changes are applied
     * @return The URIs collected by the tracker
     */
    private synchronized List<URI> processUpdates(List<Enrollment> changes) {
        List<Change> changeList = Enrollment.collectChanges(changes);
        // Clearing first limits the returned list to this call's changes; because the tracker is
        // shared, the method is synchronized.
        tracker.clearUris();
        // One bad value ends the whole loop: later changes are not converted, but URIs recorded
        // before the failure are still returned.
        try {
            for (Change c : changeList) {
                if (c instanceof ValueChange) {
                    ValueChange uc = (ValueChange) c;
                    if (converters.containsKey(uc.getKey())) {
                        dispatchValue(converters.get(uc.getKey()), uc.getValue());
                    }
                }
            }
        } catch (JSONException e) {
            Logger.warningFallbackThrowable(tag, strings[1], e );
        } catch (ValueConversionException e) {
            Logger.warningFallbackThrowable(tag, strings[0], e );
        }

        return tracker.getUris();
    }

    /**
     * Download any URIs that are not in cache/resolving.
     * @param listener Called after all pending URIs are fetched/cached
     */
    public void load(List<Enrollment> changes, Task listener) {
        // apply the changes and collect the URIs to fetch
        List<URI> toFetch= processUpdates(changes);
        // An empty list means no change produced a URI, so the listener runs at once on the
        // calling thread, without the dispatcher.
        if (toFetch.isEmpty()) {
            // If nothing to fetch, call listener immediately.
            listener.run();
        } else {
            // Otherwise wait for fetched URIs to be ready and then notify listener.
            fetchUris(toFetch, listener);
        }
    }

    private synchronized void fetchUris(List<URI> uris, Task listener) {
        // The new number makes every older request stale, because notifyIfComplete now ignores
        // their ids.
        requestCounter++;

        // Drops the previous request's state; late results for it are still cached by
        // onBitmapLoaded but no longer complete anything.
        pendingUris.clear();
        callbacksByRequest.clear();

        // Example: for [a, b] where a is already in drawablesByUri, only b is marked pending and
        // routed by its scheme.
        for(URI uri : uris) {

            // If URI not already cached
            if (!drawablesByUri.containsKey(uri)) {
                Logger.debugFallback(tag, strings[5] + uri);

                // Mark URI as pending
                pendingUris.add(uri);

                String scheme = uri.getScheme();

                // The request number is recorded so onImageResponse can complete this request
                // later; when no listener is set, the URI is neither requested nor removed from
                // pendingUris.
                if (scheme.equals(strings[7])) {
                    if (this.listener != null) {
                        this.requestIds.put(uri, requestCounter);
                        // Delegate loading to the listener.
                        this.listener.requestImage(uri);
                    }
                } else if (scheme.equals(strings[3]) ||
                    scheme.equals(strings[4])) {
                    // These two schemes go to the fetcher asynchronously, tagged with the request
                    // number that onBitmapLoaded later checks.
                    imageFetcher.fetchAsync(uri, requestCounter);
                } else if (scheme.equals(strings[6])) {
                    // This scheme is added and then removed straight away, so it never holds up
                    // completion and is never cached.
                    pendingUris.remove(uri);
                } else {
                    // An unrecognised scheme is logged and stays in pendingUris.
                    Logger.warningFallback(tag, strings[8] + uri);
                }
            }
        }

        // Registered after the loop under the same request number; the request holds just this one
        // listener.
        callbacksByRequest.put(requestCounter, new ArrayList<Task>());
        callbacksByRequest.get(requestCounter).add(listener);
        // If there were no pending URIs, notify listeners now. Otherwise, wait.
        notifyIfComplete(requestCounter);
    }

    private synchronized void notifyIfComplete(int requestId) {
        if (requestId != requestCounter) {
            // a newer request has replaced this one
            return;
        }
        // If there are no pending URIs, notify listeners.
        if (pendingUris.isEmpty()) {
            // Completion is posted through the dispatcher rather than run inline, and the disk
            // cache is told the request finished right after posting.
            dispatcher.dispatch(new CompletionNotifier(this, requestId));
            diskCache.onRequestComplete();
        }
    }

    private synchronized void cacheBitmap(URI uri, Bitmap bmp) {
        // Add bitmap to cache
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bmp);
        // Evicts the URI from the disk cache before recording the in-memory copy, then stores both
        // map directions and clears the pending mark; the caller decides whether to notify.
        diskCache.evict(uri);
        drawablesByUri.put(uri, drawable);
        uriByDrawable.put(drawable, uri);

        pendingUris.remove(uri);
    }

    /**
     * The requestCounter parameter shadows the field and holds the number the URI was requested
     * under, so a bitmap from an older request is cached but cannot trigger completion.
     */
    final synchronized void onBitmapLoaded(URI uri, Bitmap bmp, int requestCounter) {
        Logger.infoFallback(tag, strings[9] + uri);
        cacheBitmap(uri, bmp);
        notifyIfComplete(requestCounter);
    }

    private byte[] decodeDataUri(String uriString) throws IOException {
        // Data must start with the expected prefix; the text after the length of strings[19] is
        // decoded by StringCodec, and anything else is rejected as an IOException.
        if (uriString.startsWith(strings[20])) {
            return StringCodec.decode(uriString.substring(strings[19].length()));
        }
        throw new IOException(strings[18] + uriString);
    }

    public void onImageResponse(JSONObject image) {
        try {
            String data = image.getString(strings[13]);
            final byte[] imageBytes = decodeDataUri(data);
            final Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            final URI uri = new URI(image.getString(strings[15]));
            // The bytes go to the disk cache before the request lookup, so an image nobody asked
            // for is still stored.
            diskCache.put(uri, imageBytes);

            // Only URIs sent through the listener path have an entry; the stored number is passed
            // on, so a stale response cannot complete the current request.
            if (requestIds.containsKey(uri)) {
                onBitmapLoaded(uri, bmp, requestIds.get(uri));
            } else {
                Logger.infoFallback(tag, strings[16] + uri);
            }
        } catch (JSONException e) {
            // Each failure is logged at info level and the response is dropped; a URI that was
            // pending stays pending.
            Logger.infoFallbackThrowable(tag, strings[12], e);
        } catch (IOException e) {
            Logger.infoFallbackThrowable(tag, strings[17], e);
        } catch (URISyntaxException e) {
            Logger.infoFallbackThrowable(tag, strings[14], e);
        }
    }

    @Override
    public void loadUris(BaseModel apptimizeModel, Task listener) {
        load(apptimizeModel.getEnrollments(), listener);
    }

    // Fetches each URI synchronously; stops at the first image that cannot be fetched.
    @Override
    public void loadImages(BaseModel apptimizeModel, Task listener) {
        // Unlike load, this fetches blocking on the calling thread and bypasses pendingUris and
        // request numbers, so URIs already in memory are fetched again.
        List<URI> pending = processUpdates(apptimizeModel.getEnrollments());
        for (URI uri : pending) {
            Bitmap bmp = imageFetcher.fetchBitmap(uri);
            if (bmp == null) {
                Logger.warningFallback(tag, String.format(strings[11], uri));
                // The remaining URIs are skipped, but the disk cache is still told the request is
                // done and the listener still runs.
                break;
            }
            cacheBitmap(uri, bmp);
        }
        diskCache.onRequestComplete();
        listener.run();
    }

    private void evictUri(String uriString) {
        // A malformed string is logged and nothing is evicted.
        URI uri= null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.warningFallbackThrowable(tag, strings[21], e);
        }

        if (uri != null) {
            diskCache.evict(uri);
        }
    }

    private void loadFromUri(String uriString) {
        // Confirms the call is on the store owner's thread before any work is done.
        storeOwner.getListener().checkThread();

        // Downloads image to disk cache
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.warningFallbackThrowable(tag, strings[2], e);
        }

        if (uri != null) {
            List<URI> aUri = new LinkedList<>();
            aUri.add(uri);
            // A single-URI request replaces whatever request was in flight, because fetchUris
            // resets the pending URIs and callbacks.
            fetchUris(aUri, new UriLoadCallback(this));
        }
    }

    public DrawableResolver createSession() {
        // Each call returns a new resolver bound to this loader.
        return new CachedDrawableResolver(this);
    }

    /**
     * True if all URIs collected from the given enrollments are already cached.
     * @param changes The enrollments to check for cachedness
     */
    public synchronized boolean isCached(List<Enrollment> changes) {
        // Also resets the tracker, because it runs the converters; the lock is reentrant, so the
        // nested synchronized processUpdates call does not block. An empty change list yields no
        // URIs, so the method returns true.
        List<URI> uris = processUpdates(changes);
        for (URI uri : uris) {
            if (!drawablesByUri.containsKey(uri)) {
                return false;
            }
        }

        return true;
    }

    static private final String[] strings;
    static {
        String[] a = new String[25];
        a[0] = "";
        a[1] = "";
        a[18] = "";
        a[7] = "";
        a[24] = "";
        a[2] = "";
        a[3] = "";
        a[4] = "";
        a[20] = "";
        a[13] = "";
        a[16] = "";
        a[10] = "";
        a[5] = "";
        a[15] = "";
        a[6] = "";
        a[17] = "";
        a[8] = "";
        a[12] = "";
        a[14] = "";
        a[9] = "";
        a[21] = "";
        a[23] = "";
        a[11] = "";
        a[22] = "";
        a[19] = "";
        // Every index is assigned above, in mixed order, before this loop rewrites all 25 entries
        // in place.
        for(int decryptionIndex=0;decryptionIndex<a.length;decryptionIndex++)
            a[decryptionIndex] = doNotObfuscate(a[decryptionIndex]);
        strings = a;
    }
    // XORs each character with a key that cycles every five positions
    private static String doNotObfuscate(String x){
        char[] s = x.toCharArray();
        for(int i=0,l=s.length;i<l;i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 110;
                    break;
            }
            s[i] = (char)(s[i]^key);
        }
        return new String(s).intern();
    }
}
