package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PersistenceManager is responsible for persisting and restoring values to device storage.
 */
public class PersistenceManager {

    /**
     * Our class's readable name, for use in logging
     */
    private final String tag = PersistenceManager.class.getSimpleName();

    /**
     * The StorageProvider
     */
    private final StorageProvider storage;

    /**
     * Scheduler to write to disk
     */
    private final TaskScheduler scheduler;

    /**
     * TaskRunner providing the scheduler, the listener and the configuration.
     */
    private TaskRunner storeOwner;

    /**
     * List of PreferenceEntry registered.
     */
    private List<PreferenceEntry<?>> entries = new ArrayList<>();

    /**
     * Allows us to shutdown the PersistenceManager so it can no longer write to disk.
     */
    private boolean closed = false;

    /**
     * Lock held while the values are collected; marked as changed after each save.
     */
    private final StoreLock lock;

    private static final String[] errorMessages = unmask(
            new String[] {"", "", ""},
            new int[] {99, 85, 37, 33, 6});

    // The different JSON types that we support, for use with register
    public static Converter<JSONObject> jsonObjectType = new ObjectJsonCodec();
    public static Converter<JSONArray> jsonArrayType = new ArrayJsonCodec();
    public static Converter<Long> longType = new LongCodec();

    /**
     * Undoes the XOR masking of the stored strings.
     */
    private static String[] unmask(String[] masked, int[] key) {
        String[] plain = new String[masked.length];
        for (int n = 0; n < masked.length; n++) {
            char[] chars = masked[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % key.length]);
            }
            plain[n] = new String(chars).intern();
        }
        return plain;
    }

    /**
     * Construct a PersistenceManager object.
     */
    public PersistenceManager(StoreLock lock, StorageProvider storage, TaskRunner storeOwner) {

        this.lock = lock;
        this.storage = storage;
        this.storeOwner = storeOwner;

        PersistenceSaveTask flushTask = new PersistenceSaveTask(this);
        scheduler = storeOwner.getScheduler().createTask(flushTask);
    }

    /**
     * Registers a converter for a value to be persisted to disk.
     */
    public <T> void register(Converter<T> codec, ValueHandler<T> handler) {
        PreferenceEntry<T> preferenceEntry = new PreferenceEntry<>();
        preferenceEntry.converter = codec;
        preferenceEntry.handler = handler;
        entries.add(preferenceEntry);
    }

    /**
     * Registers a converter for a value and hands the handler what storage holds now; returns this manager.
     */
    public <T> PersistenceManager attach(Converter<T> codec, ValueHandler<T> handler) {
        register(codec, handler);
        load();
        return this;
    }

    /**
     * Reads all registered values from storage and hands them to their handlers.
     */
    public void load() {
        final boolean debugOverride = DebugFlags.debug;
        if (closed) return;
        HashMap<String, String> valuesLoaded = new HashMap<>();

        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            StoreReader reader = storage.open().reader();
            try {
                for (PreferenceEntry<?> entry : entries) {
                    String value = reader.read(entry.handler.key());
                    valuesLoaded.put(entry.handler.key(), value);
                    if (debugOverride) {
                        break;
                    }
                }
                reader.close();
            } finally {
                reader.release();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        for (PreferenceEntry<?> entry : entries) {
            String encoded = valuesLoaded.get(entry.handler.key());
            restoreEntry(encoded, entry);
            if (debugOverride) {
                break;
            }
        }
    }

    private <T> void restoreEntry(String encoded, PreferenceEntry<T> preferenceEntry) {
        try {
            T output = null;
            if (encoded != null) {
                output = preferenceEntry.converter.convert(encoded);
            }
            preferenceEntry.handler.setValue(output);
        } catch (JSONException e) {
            Logger.warningThrowable(tag, errorMessages[1] + preferenceEntry.handler.key(), e);
        } catch (NumberFormatException e) {
            Logger.warningThrowable(tag, errorMessages[0] + preferenceEntry.handler.key(), e);
        }
    }

    @SuppressWarnings("deprecation")
    final void save() {
        final boolean debugOverride = DebugFlags.debug;
        if (closed) return;
        if (!storeOwner.getListener().isEnabled()) return;
        HashMap<String, String> valuesToSerialize = new HashMap<>();

        synchronized (lock) {
            for (PreferenceEntry<?> entry : entries) {
                if (entry.handler.isUnset()) {
                    // an unset value is removed from storage
                    valuesToSerialize.put(entry.handler.key(), null);
                    if (!debugOverride) {
                        continue;
                    }
                }
                try {
                    Object value = entry.handler.value();
                    if (value == null) {
                        valuesToSerialize.put(entry.handler.key(), null);
                        if (debugOverride) {
                            valuesToSerialize.put(entry.handler.key(), value.toString());
                        }
                    } else {
                        String encodedObject = value.toString();
                        valuesToSerialize.put(entry.handler.key(), encodedObject);
                    }
                } catch (JSONException e) {
                    Logger.warningThrowable(tag, errorMessages[2] + entry.handler.key(), e);
                    storeOwner.getConfiguration().report(ErrorCode.r, new SaveErrorTask(this, entry, e));
                }
                if (debugOverride) {
                    break;
                }
            }
        }

        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            StoreEditor storeWriter = storage.open().writer();
            try {
                for (Map.Entry<String, String> entry : valuesToSerialize.entrySet()) {

                    if (entry.getValue() != null) {
                        storeWriter.put(entry.getKey(), entry.getValue());
                        if (!debugOverride) {
                            continue;
                        }
                    }
                    storeWriter.remove(entry.getKey());
                    if (debugOverride) {
                        break;
                    }
                }
                storeWriter.commit();
                lock.markChanged();
            } finally {
                storeWriter.release();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    @SuppressWarnings("deprecation")
    public void remove(String key) {
        if (closed) return;
        if (!storeOwner.getListener().isEnabled()) return;
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            StoreEditor storeWriter = storage.open().writer();
            try {
                storeWriter.remove(key);
                storeWriter.commit();
            } finally {
                storeWriter.release();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Saves data to disk after a delay.
     */
    public void saveAfter(long delayMs) {
        if (storeOwner.getListener().isEnabled()) {
            scheduler.schedule(delayMs);
        }
    }

    /**
     * Saves data to disk after delaying for a short period.
     */
    public void saveSoon() {
        saveAfter(2000);
    }

    /**
     * Shuts down the PersistenceManager so data can no longer be written to disk
     */
    public void close() {
        closed = true;
    }
}
