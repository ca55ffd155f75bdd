/*
 * Exercises the view-binding session that setup creates, with no backend. setUp builds an activity
 * whose layout holds a text, a rating bar, a scroll view with a button and a three-item list; each
 * test shows it, injects a model change through the session's viewState and checks what reaches
 * the real views. show drives the activity to visible and idles the main looper so work posted by
 * the session runs; change wraps a value or a Change aimed at a binding's info chain in a
 * one-change ViewState credited to test 7. Interceptors are called directly through invoke3, and
 * bindings, JSON descriptions and view objects are read back at each step.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest extends SdkTestBase {
    /**
     * The setup's log session; every test reads bindings and state through it.
     */
    private LogSession session;
    private ActivityController<Activity> controller;
    private Activity activity;
    private TextView text;
    private RatingBar rating;
    private ListView list;

    public ViewsTest() {
        // No BackendStub server is started and no host is written.
        super(false);
    }

    @Before
    public void setUp() {
        Apptimize.setup(app, KEY);
        // Taken right after setup, so it belongs to this test's fresh SetupWork.
        session = SetupWork.current.logSession;
        // Created only; show later starts and resumes this same controller.
        controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        text = new TextView(activity);
        text.setText("hello");
        rating = new RatingBar(activity);
        list = new ListView(activity);
        // Three items so the list lays out rows that get bindings of their own.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(new Button(activity));
        layout.addView(text);
        layout.addView(rating);
        layout.addView(scroll);
        layout.addView(list);
        activity.setContentView(layout);
    }

    private void show() {
        controller.start().resume().visible();
        // Idling lets the work the session posts on visibility finish before a test reads
        // bindings.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Shows the activity with the model's change of the text's size to 31 applied; gives the text's own size.
    private float showAndResizeText() {
        show();
        // Read before the change, so callers can compare with the view's own size.
        float size = text.getTextSize();
        // Aims 31.0 at the text's binding, which must be a ViewTracker for the cast.
        change((ViewTracker) session.coreManager.findBinding(text), 31.0);
        // The assertions right after this helper returns read 31 without idling, so the update is
        // applied at once.
        session.scheduleUpdate();
        return size;
    }

    // The model's change aimed at the view, made by test 7.
    private void change(ViewTracker target, Object value) {
        change(target, new ValueChange("", "", value));
    }

    private void change(ViewTracker target, Change change) {
        change.target = target.getInfoChain();
        // Keyed by identity, so test 7 is found for this exact Change instance whatever its equals
        // does.
        Map<Change, Long> tests = new IdentityHashMap<>();
        tests.put(change, 7L);
        // Replaces the session's whole view state, so a later change call drops any earlier one.
        session.viewState = ViewState.of(5, new ArrayList<Change>(Arrays.asList(change)), tests);
    }

    // Visible -> the activity's RuleSet and its views' bindings built -> described -> released.
    @Test
    public void visibleDescribedReleased() throws Exception {
        // Nothing is bound before the activity is shown.
        assertTrue(session.getAllBindings().isEmpty());
        show();
        // One binding for the one shown activity.
        assertEquals(1, session.getAllBindings().size());
        assertSame(activity, session.taskQueue.getActivity());
        assertTrue(session.coreManager.findBinding(text) instanceof ViewTracker);
        assertNotNull(session.coreManager.findBinding(rating));
        // The list gets a TrackedView, and each of its rows a ViewValueBinding.
        assertTrue(session.coreManager.findBinding(list) instanceof TrackedView);
        assertTrue(list.getChildCount() > 0);
        assertTrue(session.coreManager.findBinding(list.getChildAt(0)) instanceof ViewValueBinding);

        JSONArray json = session.getBindingsJson(activity);
        // One description, for the activity's single window.
        assertEquals(1, json.length());
        // blank keys: the element's description collapses to its root view's last entry, the root's properties
        JSONArray properties = json.getJSONObject(0).getJSONObject("").getJSONArray("");
        // The description lists as many properties as the binder gives for the content view.
        assertEquals(session.coreManager.getBinder().getProperties(activity.findViewById(android.R.id.content)).size(),
                properties.length());

        // Pausing and stopping releases the activity from the task queue once the looper idles.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(session.taskQueue.getActivity());
    }

    // A change applied through the bindings sets the real views' values; the app's own write is undone
    // on the next layout; pausing the activity gives the views their own values back.
    @Test
    public void propertyBindingRoundTrip() throws Exception {
        float size = showAndResizeText();
        // The locator's key reads the same property the change set.
        PropertyKey<?, ?, ?> key = session.coreManager.getLocator().getKey(text, "");
        assertEquals(31.0f, ((Number) key.getValue(text)).floatValue(), 0.01f);
        // The view's own size differs from 31, so the change visibly took effect.
        assertFalse(size == text.getTextSize());
        // The activity's binding reports one applied change, credited to test 7.
        assertEquals(1, session.getActivityBinding(activity).toEvent().size());
        assertEquals(7L, session.getActivityBinding(activity).toEvent().get(0).getId());

        text.setTextSize(12f);
        // A dispatched global layout undoes the app's write of 12.
        text.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(31.0f, ((Number) key.getValue(text)).floatValue(), 0.01f);
        text.setTextSize(12f); // the setter's interceptor, as the bridge would call it
        // The setter interceptor runs with the text as receiver and 12 as its argument; after the
        // looper idles, 31 is back.
        new MethodBindingHandler(session.coreManager, key, null).invoke3(null, text, new Object[] {12f});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.0f, ((Number) key.getValue(text)).floatValue(), 0.01f);

        // Pausing gives the text its own size back.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(size, text.getTextSize(), 0.01f);

        // A new change aims alpha 0.25 at the rating bar and replaces the text's change.
        change((ViewTracker) session.coreManager.findBinding(rating), 0.25);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.25f, rating.getAlpha(), 0.001f);
        // On resume only the new change applies: the text keeps its own size.
        assertEquals(size, text.getTextSize(), 0.01f);
        controller.pause();
        // Checked without idling: pausing gives alpha 1.0 back at once.
        assertEquals(1.0f, rating.getAlpha(), 0.001f);
    }

    // A dialog shown over the activity is followed through WindowTracker (its show and dismiss
    // interceptors run as the bridge would run them): bound and described while shown, released when gone.
    @Test
    public void dialogFollowedByWindowTracker() throws Exception {
        show();
        Dialog dialog = new Dialog(activity);
        TextView label = new TextView(activity);
        dialog.setContentView(label);
        dialog.show();
        // The show interceptor is called by hand with the dialog as receiver and no arguments.
        session.observer.showHandler.invoke3(null, dialog, new Object[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog adds a second described window.
        assertEquals(2, session.getBindingsJson(activity).length());
        assertNotNull(session.coreManager.findBinding(label));
        // The window objects list holds exactly the dialog.
        assertEquals(Arrays.asList((Object) dialog), session.getViewObjects());

        dialog.dismiss();
        // The dismiss goes through dialogHandler, again with the dialog as receiver.
        session.observer.dialogHandler.invoke3(null, dialog, new Object[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // Back to one description, and no window objects remain.
        assertEquals(1, session.getBindingsJson(activity).length());
        assertTrue(session.getViewObjects().isEmpty());
    }

    // A click intercepted on a bound view (the bridge would call ViewClickHandler) runs the view's
    // actions: the model's action aimed at the view is tracked as a view event when shown and when clicked.
    @Test
    public void clickRunsBoundActions() {
        show();
        final List<String> events = new ArrayList<>();
        SetupWork.current.manager.addEventListener(new TrackingListener() {
            @Override
            public void onTestTouched(long testId) {
            }

            @Override
            public void onEvent(String name, FeatureType type, Map<String, Object> params) {
                events.add(type + name);
            }
        });
        // A Change carrying only a name is an action, tracked as a VIEW event.
        change((ViewTracker) session.coreManager.findBinding(text), new Change("tapped"));
        session.scheduleUpdate();
        session.scheduleUpdate();
        // Two updates give one event: the action is tracked once when shown, not on every update.
        assertEquals(Arrays.asList("VIEWtapped"), events);

        // The click interceptor on the text runs its bound action, which is tracked after the
        // looper idles.
        session.coreManager.adapterTracker.clickHandler.invoke3(null, text, new Object[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("VIEWtapped", "VIEWtapped"), events);
    }

    // A dashboard command reaches the session (WysiwygController): the bindings are built again
    // from the model, which has no visual change, so the view gets its own value back.
    @Test
    public void dashboardRefreshRebindsFromModel() throws Exception {
        float size = showAndResizeText();
        assertFalse(size == text.getTextSize());
        // An empty command with the setup's runner makes the session build its bindings again from
        // the model.
        SetupWork.current.uploader.handleCommand(new JSONObject(), SetupWork.current.runner);
        shadowOf(Looper.getMainLooper()).idle();
        // The model carries no change for the text, so it returns to its own size.
        assertEquals(size, text.getTextSize(), 0.01f);
    }
}
