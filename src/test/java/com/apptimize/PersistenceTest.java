/*
 * Tests how values are saved and then read back after a restart: PersistenceManager with in-memory
 * handlers over a StorageProvider, the JSON forms of PropertyStore and LongMapStore, the key-value
 * store, DiskUtils' files, and settings and participation marks saved by a full SDK setup. A
 * restart is modelled by building a new manager, provider or SDK over the same app storage, so
 * whatever the second one reads must have been written by the first. newManager supplies a
 * StoreLock whose markChanged increments the shared changes counter, which the tests use to see
 * when, and how often, a save reached storage.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest extends SdkTestBase {
    /**
     * Counts markChanged calls from every manager built by newManager in one test; JUnit starts
     * each test on a new instance, so it starts at zero.
     */
    private final AtomicInteger changes = new AtomicInteger();

    /** A value held in memory, as the SDK's stores hold theirs. */
    static class Holder<T> implements ValueHandler<T> {
        T value;
        /**
         * restored counts only calls through setValue, such as those made by load; the tests also
         * assign value directly, which does not count.
         */
        int restored;

        @Override
        public String key() {
            return "";
        }

        @Override
        public void setValue(T value) {
            this.value = value;
            restored++;
        }

        @Override
        public boolean isUnset() {
            // An unset (null) value makes save remove the stored entry, as the first test shows.
            return value == null;
        }

        @Override
        public Object value() throws JSONException {
            return value;
        }
    }

    public PersistenceTest() {
        super(false);
    }

    private TaskRunner newRunner() {
        return new TaskRunner(new Configuration(), new SchedulerFactory(), new EventRegistry());
    }

    private PersistenceManager newManager(TaskRunner runner) {
        // Only markChanged does anything here; the lifecycle hooks are empty and the connection
        // state is always 0.
        StoreLock lock = new StoreLock() {
            public void onResume() {}
            public void onPause() {}
            public void onDestroy() {}
            public long getConnectionState() { return 0; }
            @Override
            public void markChanged() { changes.incrementAndGet(); }
        };
        return new PersistenceManager(lock, new StorageProvider(app, ""), runner);
    }

    @Test
    public void savedValueIsReadBackByAFreshManager() throws Exception {
        PersistenceManager first = newManager(newRunner());
        Holder<JSONObject> settings = new Holder<>();
        first.register(PersistenceManager.jsonObjectType, settings);
        // Nothing is stored yet, so after load the value is still null.
        first.load();
        assertNull(settings.value);
        settings.value = new JSONObject().put("", 42);
        first.saveAfter(20);                       // through the store owner's scheduler
        waitFor(() -> changes.get() > 0);
        // Exactly one change, so the delayed save ran once.
        assertEquals(1, changes.get());
        // The first manager is closed before the second one reads the same storage.
        first.close();

        // "restart": a new manager over a new provider in the same app
        PersistenceManager second = newManager(newRunner());
        Holder<JSONObject> restored = new Holder<>();
        second.register(PersistenceManager.jsonObjectType, restored);
        second.load();
        assertEquals(42, restored.value.getInt(""));

        // an unset value is removed from storage
        restored.value = null;
        second.save();
        Holder<JSONObject> third = new Holder<>();
        PersistenceManager after = newManager(newRunner());
        after.register(PersistenceManager.jsonObjectType, third);
        after.load();
        assertNull(third.value);
        // load still calls setValue once, passing null, after the entry was removed.
        assertEquals(1, third.restored);
    }

    @Test
    public void failingValueIsReportedAndTheOthersAreSaved() throws Exception {
        TaskRunner runner = newRunner();
        PersistenceManager manager = newManager(runner);
        Holder<Long> good = new Holder<>();
        good.value = 7L;
        Holder<Long> bad = new Holder<Long>() {
            @Override
            public Object value() throws JSONException {
                throw new JSONException("");
            }
        };
        bad.value = 1L;
        manager.register(PersistenceManager.longType, good);
        // Both long handlers share the key, so the one written last decides what is stored.
        manager.register(PersistenceManager.longType, bad);
        manager.save();
        // The failing handler is counted once in the runner's configuration, and its JSONException
        // does not stop the save.
        assertEquals(1, runner.getConfiguration().getCount(ErrorCode.r));
        // One change is marked, so the save still completed for the good handler.
        assertEquals(1, changes.get());

        Holder<Long> back = new Holder<>();
        PersistenceManager next = newManager(newRunner());
        next.register(PersistenceManager.longType, back);
        next.load();
        // 7 comes back, so the failing handler wrote nothing over the shared key.
        assertEquals(Long.valueOf(7L), back.value);

        // a stored text the codec cannot read leaves the handler untouched (logged)
        Holder<JSONObject> wrongType = new Holder<>();
        Holder<Long> longAgain = new Holder<>();
        PersistenceManager other = newManager(newRunner());
        other.register(PersistenceManager.jsonObjectType, wrongType);
        other.register(PersistenceManager.longType, longAgain);
        other.load();
        // The object codec cannot read the stored long, so wrongType's setValue is never called,
        // while the long handler on the same key still gets 7.
        assertEquals(0, wrongType.restored);
        assertEquals(Long.valueOf(7L), longAgain.value);

        // closed: nothing more is written
        other.close();
        longAgain.value = 9L;
        other.save();
        // After close, save writes nothing and marks no change, so the count stays at one.
        assertEquals(1, changes.get());
    }

    @Test
    public void propertyAndLongMapStoresAsJson() throws Exception {
        // the prefixes are blank, so attributes and features land on one key: the later write wins
        PropertyStore settings = new PropertyStore();
        assertTrue(settings.mergeValues(KeyPrefix.USER_ATTRIBUTES, Collections.<String, Object>singletonMap("", "red")));
        assertTrue(settings.mergeValues(KeyPrefix.USER_FEATURES, Collections.<String, Object>singletonMap("", 3)));
        // Merging a value that is already there returns false: mergeValues reports only real
        // changes.
        assertFalse(settings.mergeValues(KeyPrefix.USER_FEATURES, Collections.<String, Object>singletonMap("", 3)));
        JSONObject json = new JSONObject(settings.toJson().toString());
        assertEquals(1, json.length());
        PropertyStore back = PropertyStore.fromJson(json);
        // Because both prefixes share the key, reading the attributes prefix returns the feature
        // value 3.
        assertEquals(3, back.getForPrefix(KeyPrefix.USER_ATTRIBUTES, ""));
        assertEquals(Collections.singletonMap("", (Object) 3), back.getServerValues());

        // a merge from another thread waits for a filter that is walking the values
        final PropertyStore shared = new PropertyStore(Collections.<String, Object>singletonMap("a", 1));
        // The shared store now holds "a" and "b".
        shared.mergeValues(KeyPrefix.DEFAULT, Collections.<String, Object>singletonMap("b", 2));
        final Thread merging = new Thread(new Runnable() {
            public void run() {
                shared.mergeValues(KeyPrefix.DEFAULT, Collections.<String, Object>singletonMap("c", 3));
            }
        });
        // On the first entry the predicate starts the merging thread and waits up to 300 ms for
        // it; the filter still sees two values, so the merge of "c" was held until the filter
        // finished.
        Map<String, Object> filtered = shared.filter(new Predicate() {
            public boolean matches(Map.Entry<String, Object> entry) {
                if (merging.getState() == Thread.State.NEW) {
                    merging.start();
                    try {
                        merging.join(300);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return true;
            }
        });
        assertEquals(2, filtered.size());
        merging.join();
        // Once the merge finishes, all three values are present.
        assertEquals(3, shared.getServerValues().size());

        // LongMapStore writes its values and its pending map under the same blank key: pending wins,
        // and reading back fills both maps from it
        LongMapStore times = new LongMapStore();
        assertTrue(times.putIfAbsent(1L, 0L, 1700000000000L));
        // The second put for key 1 is ignored, so the first time is kept.
        assertFalse(times.putIfAbsent(1L, 0L, 1800000000000L));
        // updateKeys adds key 2 and returns true because the key set changed.
        assertTrue(times.updateKeys(new HashSet<>(Arrays.asList(1L, 2L)), 1600000000000L));
        assertEquals(2, times.getValues().size());
        JSONObject stored = new JSONObject(times.toJson().toString());
        assertEquals(1, stored.length());
        LongMapStore restored = LongMapStore.fromJson(stored);
        Map<Long, Long> expected = Collections.singletonMap(1L, 1700000000000L);
        assertEquals(expected, restored.getValues());
        assertEquals(expected, restored.getPending());
        // Key 1 is back but key 2 is not, since only key 1 was in the pending map that won the
        // shared key.
        assertTrue(restored.containsKey(1L));
        assertFalse(restored.containsKey(2L));
    }

    @Test
    public void storedIdAndPreferencesSurviveThroughKeyValueStore() {
        // The key-value store must be given the app before any read or write.
        KeyValueStore.getInstance().init(app);
        String id = AppUtils.getStoredId(app, newRunner());
        assertNotNull(id);
        // The id is created on the first call and returned unchanged on later calls, even with a
        // new runner.
        assertEquals(id, AppUtils.getStoredId(app, newRunner()));
        assertEquals(id, KeyValueStore.getInstance().getString(app, "", null));
        // the same blank key read as a boolean gives the default (a string is stored there)
        assertTrue(KeyValueStore.getInstance().getBoolean(app, "", true));
        String value = String.valueOf(System.nanoTime());
        // nanoTime gives a value unlikely to match one left by an earlier run, so the read proves
        // this write.
        AppUtils.setStoredValue(app, value);
        assertEquals(value, AppUtils.getStoredValue(app));
    }

    // DiskUtils' timed stores: a missing store opens as null and is created empty; what is written to its file
    // is read back by a later open; the SDK's own blank store name (the files dir itself) ends in the catch.
    // A preference written in a transaction reads back.
    @Test
    public void diskStoresAndPreferenceTransaction() throws Exception {
        TaskRunner runner = newRunner();
        // A store that does not exist opens as null, and creating it gives empty content.
        assertNull(DiskUtils.openStore(app, runner, "store"));
        assertEquals("", DiskUtils.createStore(app, runner, "store").getContent());
        FileWriter writer = new FileWriter(DiskUtils.getFile(app, "store"));
        writer.write("content");
        writer.close();
        TimedConfig read = DiskUtils.openStore(app, runner, "store");
        assertEquals("content", read.getContent());
        // The store's timestamp is its file's last-modified time.
        assertEquals(DiskUtils.getFile(app, "store").lastModified(), read.getTimestamp().getTime());
        assertNull(DiskUtils.createStore(app, runner, ""));

        // The transaction runs the writer, which stores "v" under "k".
        KeyValueStore.getInstance().runTransaction(app, new PreferenceWriter(KeyValueStore.getInstance(), "k", "v"));
        assertEquals("v", KeyValueStore.getInstance().getString(app, "k", null));
    }

    @Test
    public void settingsPutThroughSetupSurviveARestart() throws Exception {
        // A new app key on every run keeps state stored under another key from being read.
        String appKey = String.valueOf(System.nanoTime());
        Apptimize.setup(app, appKey);
        SdkContext sdk = SetupWork.current.sdk;
        String key = String.valueOf(7);          // a key no startup step writes (theirs are all blank)
        sdk.putSetting(KeyPrefix.USER_ATTRIBUTES, key, 5);
        StorageProvider storage = new StorageProvider(app, PropertyStore.class.getSimpleName());
        // The result of waitFor is not asserted; if the save never happened, the restart check
        // below fails instead.
        waitFor(() -> storage.open().reader().read("") != null);   // saved soon after the change

        SetupWork.current = null;                  // the app starts again
        Apptimize.setup(app, appKey);
        SdkContext restarted = SetupWork.current.sdk;
        // The restarted SDK is a new object, so the value it returns must have come from storage.
        assertTrue(restarted != sdk);
        assertEquals(5, restarted.getSetting(KeyPrefix.USER_ATTRIBUTES, key));
    }

    // A participation mark (a variable read while its variant is in force) is saved and is the new SDK's after a
    // restart: once the test's model comes again, its info has the same participation time.
    @Test
    public void participationMarkSurvivesARestart() throws Exception {
        Apptimize.setup(app, KEY);
        ApptimizeVar<String> tint = ApptimizeVar.create("tint", String.class, "red");
        Variant blue = new Variant(VariantUtils.getKey(tint), String.class.getName(), false, "blue", 7L);
        enroll(SetupWork.current.manager, Collections.<ActionSpec>emptyList(), new ArrayList<Condition>(), blue);
        // Reading the variable while the blue variant is in force returns "blue" and sets the
        // participation mark.
        assertEquals("blue", tint.value());
        Date marked = SetupWork.current.manager.getTestInfos().get("t").getUserParticipatedDate();
        StorageProvider storage = new StorageProvider(app, LongMapStore.class.getSimpleName());
        // Waits until the LongMapStore storage holds a value, so the mark has been saved before
        // the restart.
        assertTrue(waitFor(() -> storage.open().reader().read("") != null));

        SetupWork.current = null;                  // the app starts again
        Apptimize.setup(app, KEY);
        enroll(SetupWork.current.manager, Collections.<ActionSpec>emptyList(), new ArrayList<Condition>(), blue);
        ApptimizeTestInfo info = SetupWork.current.manager.getTestInfos().get("t");
        assertTrue(info.userHasParticipated());
        // The date equals the first one, so the new SDK restored the saved mark instead of setting
        // a new one.
        assertEquals(marked, info.getUserParticipatedDate());
        // The variant is taken out of the static registry so later tests do not see "blue".
        VariantRegistry.getVariantsByKey().remove(VariantUtils.getKey(tint));
    }
}
