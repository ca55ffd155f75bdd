/*
 * Tests the ExperimentManager's refresh cycle. Processed listeners are told only after the main
 * looper runs: once per change of the previewed test ids, once per refresh and once per processed
 * event. The preview ids survive refreshes in the saved snapshot. The second test builds a manager
 * by hand over a store that already holds a config, to show that the pending first refresh runs
 * only once.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperimentsTest extends SdkTestBase {
    // A refresh of the manager that setup composed notifies processed listeners on the main thread; the
    // previewed test ids are kept in the saved snapshot across refreshes; the info maps reflect the snapshot.
    @Test
    public void refreshNotifiesOnMainThreadAndKeepsPreviewIds() {
        Apptimize.setup(app, KEY);
        ExperimentManager manager = SetupWork.current.manager;
        final List<Thread> calls = new ArrayList<>();
        manager.addProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                // Recording the thread lets the test check where the notification ran.
                calls.add(Thread.currentThread());
            }
        });

        manager.addActiveTestId(7L);
        // Adding an id does not notify within the same call; the notification waits on the main
        // looper and arrives once the looper is idled.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        assertSame(Looper.getMainLooper().getThread(), calls.get(0));

        manager.scheduleRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls.size());
        ExperimentSnapshot snapshot = manager.getSnapshot();
        assertNotNull(snapshot);
        // Both the saved config and the current snapshot still hold id 7 after the refresh.
        assertEquals(Collections.singleton(7L), snapshot.getConfig().getActiveTestIds());
        assertEquals(Collections.singleton(7L), manager.getCurrentSnapshot().getActiveTestIds());
        // the model has no test 7, so nothing is enrolled and the info maps are empty
        assertTrue(snapshot.getEnrolledIds().isEmpty());
        assertTrue(manager.getTestInfos().isEmpty());
        assertTrue(manager.getInstantUpdates().isEmpty());
        assertTrue(manager.getTestData().isEmpty());

        manager.removeActiveTestId(7L);
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the id notifies a third time and empties the saved ids.
        assertEquals(3, calls.size());
        assertTrue(manager.getSnapshot().getConfig().getActiveTestIds().isEmpty());

        // metadata that did not parse: the engine still completes and tells the processed listeners
        final int[] completed = {0};
        // A null first argument with blank strings: the callback Task must still run exactly once,
        // and the listeners a fourth time.
        manager.processEventWithCallback(null, "", "", new Task() {
            @Override
            public void run() {
                completed[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completed[0]);
        assertEquals(4, calls.size());
    }

    // runPendingTask runs the first refresh only while no snapshot exists
    @Test
    public void pendingRefreshRunsOnce() {
        TaskRunner runner = new TaskRunner(new Configuration(), new SchedulerFactory(), new EventRegistry());
        SnapshotStore store = new SnapshotStore(app, runner);
        // Saved before the manager exists, so the manager starts from this stored config with
        // preview id 3.
        store.save(new ExperimentConfig(new ExperimentSpec(), Collections.singleton(3L), 1L, null, null, null, null));
        final List<Thread> calls = new ArrayList<>();
        List<Apptimize.OnExperimentsProcessedListener> listeners = new ArrayList<>();
        listeners.add(new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                calls.add(Thread.currentThread());
            }
        });
        HashMap<String, Object> none = new HashMap<>();
        StorageProvider storage = new StorageProvider(app, "");
        // Built directly rather than through setup, so the only processed listener is the one in
        // the list passed here.
        ExperimentManager manager = new ExperimentManager(store, new EventQueue(100), new SessionLog(), new MetricsStore(100L),
                new PropertyStore(), new FeatureFlagStore(), new ExperimentSource(""), new ParticipationTracker(new LongMapStore()),
                null, null, null, listeners, new UserAttributeStore(app), "", "", null, none, none, storage, storage,
                new UpdateQueue(), new FlushHandler(runner, new ApiClient(server.baseUrl()), new Core("", "")), app, runner,
                new RuntimeConfig(Collections.<FeatureType>emptySet(), none), false, false, true, true);

        assertEquals(null, manager.getSnapshot());
        // Called twice; after idling, only one notification has arrived.
        manager.runPendingTask();
        manager.runPendingTask();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        // the stored preview ids were taken up by the manager and kept by the refresh
        assertEquals(Collections.singleton(3L), manager.getSnapshot().getConfig().getActiveTestIds());
        // After the refresh, the model in the saved config reports version -1.
        assertEquals(-1, manager.getSnapshot().getConfig().getModel().getVersion());
    }
}
