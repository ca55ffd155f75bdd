/*
 * Tests the ImageLoader that setup builds, against an ImageStandIn that serves files over HTTP. It
 * covers loads that finish without fetching, caching of image responses and their lookup by URI,
 * and an ImageView property bound to a cached image. It also covers HTTP fetches kept on disk
 * across loaders, and the SDK running with no hook bridge. The listener Task counts its runs, and
 * each run marks a finished load, whether or not every image arrived.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.apptimize.stubs.ImageStandIn;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest extends SdkTestBase {
    // a 1x1 PNG
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    private final ImageStandIn images = new ImageStandIn();
    private ImageLoader loader;
    private final AtomicInteger runs = new AtomicInteger();
    private final Task listener = new Task() {
        @Override
        public void run() {
            runs.incrementAndGet();
        }
    };

    public ImagesTest() {
        super(false);
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly started image server and the loader from a new setup.
        images.start();
        Apptimize.setup(app, KEY);
        loader = SetupWork.current.imageLoader;
    }

    @After
    public void tearDown() {
        images.stop();
    }

    // A change that sets an image property to the URI (the blank keys make the property name "").
    static List<Enrollment> imageChange(String uri) throws Exception {
        // The outer and inner blank keys give {"": {"": uri}} as the single change of enrollment
        // 7.
        JSONObject change = new JSONObject().put("", new JSONObject().put("", uri));
        return Collections.singletonList(new Enrollment(7L, new JSONArray().put(change)));
    }

    @Test
    public void loadWithoutUrisRunsListenerOnce() throws Exception {
        loader.load(Collections.<Enrollment>emptyList(), listener);
        // With no enrollments, the listener runs within the call, before any looper idling.
        assertEquals(1, runs.get());
        // a change with no value object carries no URI either
        loader.load(Collections.singletonList(new Enrollment(1L, new JSONArray().put(new JSONObject().put("", 3)))), listener);
        shadowOf(Looper.getMainLooper()).idle();
        // A change whose blank key holds the number 3 has no value object, so no URI is found and
        // the listener runs a second time.
        assertEquals(2, runs.get());
    }

    @Test
    public void imageResponseIsCachedAndResolvable() throws Exception {
        // with the blank keys, the data and the URI are read from the same value
        loader.onImageResponse(new JSONObject().put("", PNG));
        URI uri = new URI(PNG);
        // The response is stored in diskCache under the URI made from the same text.
        assertNotNull(loader.diskCache.get(uri));
        DrawableResolver session = loader.createSession();
        Drawable drawable = session.fromUri(uri);
        assertNotNull(drawable);
        // A session returns the same Drawable for repeated lookups of one URI, and toUri maps it
        // back.
        assertSame(drawable, session.fromUri(uri));
        assertEquals(uri, session.toUri(drawable));
        assertNull(session.fromUri(new URI("never-sent")));

        // image data that is not base64 is logged, not thrown
        loader.onImageResponse(new JSONObject().put("", "not*base64"));
    }

    // An image property bound to a cached image's URI shows the image and reads back the URI.
    @Test
    public void imagePropertyShowsCachedImage() throws Exception {
        loader.onImageResponse(new JSONObject().put("", PNG));
        ViewBinder binder = new ViewBinder();
        ImagePropertyBinders.register(binder, loader.getResources(), loader);
        ImageView view = new ImageView(app);
        PropertyKey key = binder.getProperties(view).get(0);
        // Setting the property to the cached URI text loads that image into the view.
        key.setValue(view, PNG);
        assertNotNull(view.getDrawable());
        assertEquals(PNG, key.getValue(view));
        try {
            // An integer value is refused with ApptimizeException.
            key.setValue(view, 5);
            fail();
        } catch (ApptimizeException expected) {
        }
    }

    @Test
    public void httpUriStaysPending() throws Exception {
        List<Enrollment> changes = imageChange(images.url("/a.png"));
        // load does not fetch an http URI: the listener has not run, nothing is cached and the
        // server saw no GET.
        loader.load(changes, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, runs.get());
        assertFalse(loader.isCached(changes));
        assertEquals(0, images.gets.get());
    }

    @Test
    public void loadImagesFetchesOverHttpAndCaches() throws Exception {
        images.put("/b.png", Base64.decode(PNG, Base64.DEFAULT));
        final List<Enrollment> changes = imageChange(images.url("/b.png"));
        loader.loadImages(model(changes), listener);
        // loadImages completes the fetch before returning: the listener has run once and the
        // server has counted one GET.
        assertEquals(1, runs.get());
        assertEquals(1, images.gets.get());
        assertTrue(loader.isCached(changes));
        assertNotNull(loader.createSession().fromUri(new URI(images.url("/b.png"))));

        // the fetched bytes stay on disk: loaded again, then by a new loader (an app restart), nothing is fetched
        loader.loadImages(model(changes), listener);
        ImageLoader restarted = new ImageLoader(app, new MainThreadDispatcher(), null, null, Apptimize.services);
        restarted.loadImages(model(changes), listener);
        // Still one GET after the second load and after the restarted loader, which run the
        // listener a second and third time.
        assertEquals(1, images.gets.get());
        assertTrue(restarted.isCached(changes));

        // a missing image stops the loading; the listener still runs
        List<Enrollment> missing = imageChange(images.url("/missing.png"));
        loader.loadImages(model(missing), listener);
        // The missing image makes the fourth listener run, and the failure leaves it uncached.
        assertEquals(4, runs.get());
        assertFalse(loader.isCached(missing));
    }

    @Test
    public void withoutBridgeHooksAreSkippedAndSdkRuns() throws Exception {
        assertFalse(ApptimizeCore.isRunning());
        Method click = View.class.getMethod("performClick");
        ApptimizeCore.addHookIfAbsent(click, new MethodInterceptor() {
            @Override
            public void invoke3(Method method, Object proxy, Object[] args) {
                fail();
            }
        });
        ApptimizeCore.stopBridge();
        assertFalse(ApptimizeCore.hasListeners());
        ApptimizeCore.onHook(click, new View(app), new Object[0], null, false);
        // The interceptor would fail the test if it were called, so reaching this line shows
        // onHook skipped it; storedValue stays 0.
        assertEquals(0L, BridgeLoader.storedValue);

        Activity activity = Robolectric.buildActivity(Activity.class).create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity lifecycle, binding, event recording and image loading all still work with
        // no bridge.
        assertNotNull(SetupWork.current.logSession.getBindingsJson(activity));
        Apptimize.attributeStore.recordEvent("after");
        loader.load(Collections.<Enrollment>emptyList(), listener);
        assertEquals(1, runs.get());
    }

    // A model holding just these changes (loadImages reads only its enrollments).
    static BaseModel model(final List<Enrollment> enrollments) {
        // Anonymous ExperimentSpec whose getEnrollments returns the given list.
        return new ExperimentSpec() {
            @Override
            public List<Enrollment> getEnrollments() {
                return enrollments;
            }
        };
    }
}
