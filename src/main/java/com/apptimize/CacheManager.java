/*
 * Decides at startup whether this component runs in a fallback mode for the current device, and
 * keeps the records that drive that choice. The constructor finds the process name, opens two
 * timed stores keyed by it, and reads then deletes a per-process cache file. Any recovery signal
 * it finds adds the device ID to a persisted disabled set, and a second persisted set decides
 * whether the component is enabled. Later, applyServerLists can switch it on, log prefixes
 * messages while it is enabled, and flushPending reports the recorded state through a TaskRunner
 * configuration.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {

    // Encoded string table, decoded once when the class is loaded.
    private static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", ""
        };
        STRINGS = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            STRINGS[n] = decode(encoded[n]);
        }
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5: indices 0, 5, 10 use 42 and
     * index 7 uses 9. The result is interned, so equal table entries share one instance.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    private final Context appContext;

    private static final String TAG = CacheManager.class.getSimpleName();
    private final File cacheFile;
    private final boolean forced;
    private  final boolean disabled;
    /**
     * Stays empty when file mode is off or the process lookup fails; the key and file-name
     * builders then use their forms without a process suffix.
     */
    private String processName = "";
    TimedConfig localConfig = null;
    TimedConfig remoteConfig = null;

    /**
     * Null until a recovery condition in the constructor sets it; log and flushPending both
     * include it when it is non-null.
     */
    private String cacheKey = null;

    private boolean enabled = false;
    private boolean sampled = false;

    /**
     * Each early return assigns both final fields, cacheFile and disabled, as Java requires on
     * every path. Without file mode and without runFilesFlow, and on SDK levels below 19, the
     * instance is enabled at once and has no cache file.
     */
    public CacheManager(Context context, TaskRunner taskRunner, boolean fileMode, boolean runFilesFlow) {
        appContext = context.getApplicationContext();

        forced = runFilesFlow;
        if (!forced) {
            if (!fileMode) {
                cacheFile = null;
                disabled = false;
                enabled = true;
                return;
            }
        }

        if (Build.VERSION.SDK_INT < 19) {
            cacheFile = null;
            disabled = false;
            enabled = true;
            Apptimize.logMessage(STRINGS[25]);
            return;
        }

        // The process name has to be known before the two stores are opened, because their keys
        // and the cache file name are built from it.
        if(fileMode) {
            try {
                ActivityManager mgr = (ActivityManager) context.getSystemService(STRINGS[26]);
                // Find the name of the process this instance runs in.
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : mgr.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        break;
                    }
                }
            } catch (Exception e) {
                // Intentionally discarded.
            }
        }

        localConfig = DiskUtils.openStore(context, taskRunner, getProcessKey());
        if(localConfig != null){
            Logger.debugLocal(TAG, STRINGS[23] + localConfig.getTimestamp().getTime() + " " + localConfig.getTimestamp() + STRINGS[17] + localConfig.getContent());
        }
        remoteConfig = DiskUtils.createStore(context, taskRunner, getSecondaryKey());
        if(remoteConfig != null){
            Logger.debugLocal(TAG, STRINGS[19] + remoteConfig.getTimestamp().getTime() + " " + remoteConfig.getTimestamp());
        }

        // Disk reads are allowed for this one step, and the finally block restores the previous
        // policy even if reading throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            cacheFile = new File(context.getCacheDir(), cacheFileName());
            cacheKey = readCacheFile();

        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        // A cache file left from an earlier run counts as a recovery signal: the device is
        // recorded as disabled, and deleting the file stops the same signal from firing again on
        // the next start.
        if(cacheKey != null){
            recordDeviceId();
            // The recorded cache key has been handled, so the file is removed.
            cacheFile.delete();
        }
        // A second signal: the stored local content is non-empty and the first piece of it split
        // on an empty pattern matches a table entry.
        if(localConfig != null && localConfig.getContent() != null && localConfig.getContent().length()>0 && localConfig.getContent().split("").length > 0 && localConfig.getContent().split("")[0].equals(STRINGS[27])){
            cacheKey = STRINGS[16];
            recordDeviceId();
        }
        // The local timestamp must be earlier than the remote one plus 60000 ms. With remote at
        // 1,000,000 and local at 1,050,000, the test 1,050,000 < 1,060,000 holds and the device is
        // recorded; with local at 1,070,000 it does not. The cacheKey == null test keeps an
        // earlier signal from being replaced.
        if(cacheKey == null && localConfig != null && remoteConfig != null && localConfig.getTimestamp().getTime() < remoteConfig.getTimestamp().getTime()+60000){
            cacheKey = STRINGS[22];
            recordDeviceId();
        }

        // These sets are read after any recordDeviceId call above, so a device recorded during
        // this constructor is already seen as disabled.
        Set<String> disabledDeviceIds = loadStringSet(STRINGS[21]);
        disabled = disabledDeviceIds.contains(DeviceIds.getDeviceId());
        Logger.debugLocal(TAG, STRINGS[18] + disabled + STRINGS[20] + disabledDeviceIds);
        Set<String> sampledDeviceIds = loadStringSet(STRINGS[24]);
        sampled = sampledDeviceIds.contains(DeviceIds.getDeviceId());
        enabled = sampled;
    }

    /**
     * Returns null when the file is missing or cannot be read. Otherwise it returns the text up to
     * the first match of the delimiter table entry.
     */
    public String readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }
        Scanner s = null;
        String result = null;
        try {
            s = new Scanner(cacheFile, STRINGS[30]);
            result = s.useDelimiter(STRINGS[31]).next();

        } catch (Exception ex) {
            Logger.debugLocal(TAG, STRINGS[32] + ex);
        } finally {
            if (s != null) {
                s.close();
            }
        }
        return result;
    }

    /**
     * Read-modify-write of the persisted set. Because it is a set, recording the same device twice
     * leaves a single entry.
     */
    private void recordDeviceId() {
        String deviceId = DeviceIds.getDeviceId();
        Logger.warningFallback(TAG, STRINGS[12] + cacheKey);

        Set<String> disabledDeviceIds = loadStringSet(STRINGS[11]);
        disabledDeviceIds.add(deviceId);
        saveString(STRINGS[10], new JSONArray(disabledDeviceIds).toString());
    }

    /**
     * The disabled list is saved inside try, and the finally block still runs the enabled check if
     * saving throws. Reinitialization starts only when the device changes from not enabled to
     * enabled, and it is called outside the lock.
     */
    public void applyServerLists(JSONObject sampling) {
        boolean needToInit = false;
        Set<String> enabledList = parseStringSet(sampling, STRINGS[34]);

        try {
            Set<String> disabledList = parseStringSet(sampling, STRINGS[33]);

            saveString(STRINGS[35], new JSONArray(disabledList).toString());
        } finally {
            if (enabledList.contains(DeviceIds.getDeviceId())) {
                synchronized (CacheManager.this) {
                    if (!enabled) {
                        needToInit = true;
                    }
                    enabled = true;
                    sampled = true;
                }
                if (needToInit) {
                    Apptimize.reinitialize();
                }
            }
        }
    }

    /**
     * Putting the process name into the file name gives each process its own cache file.
     */
    private String cacheFileName() {
        return processName.equals("") ?
                STRINGS[14] + DeviceIds.getDeviceId()
                : STRINGS[13] + processName + "" + DeviceIds.getDeviceId();
    }

    private String getProcessKey() {
        return processName.equals("") ?
                STRINGS[40]
                : STRINGS[39] + processName;
    }

    private String getPlainKey() {
        return STRINGS[8];
    }

    private String getSecondaryKey() {
        return processName.equals("") ?
                STRINGS[28]
                : STRINGS[29] + processName;
    }

    public synchronized boolean isEnabled(){
        return enabled;
    }

    /**
     * Uses the same process-dependent key as the local store opened in the constructor.
     */
    public String getCachePath(Context context){
        return DiskUtils.getFile(context, getProcessKey()).getAbsolutePath();
    }

    public String getFilePath(Context context){
        File parentFile = null;
        if(BuildFlags.useStorageFile){
            parentFile = new File(AppUtils.getStorageFile(), getPlainKey());
        }
        else{
            parentFile = DiskUtils.getFile(context, getPlainKey());
        }
        return parentFile.getAbsolutePath();
    }

    public synchronized void setEnabled(boolean enable){
        enabled = enable;
    }
    /**
     * Returns false without logging while disabled. Otherwise the prefix depends on sampled first
     * and forced second, any recovery key is added after it, and the level picks the fallback
     * logger.
     */
    public boolean log(ApptimizeOptions.LogLevel logLevel, String tag, String msg) {

        if (isEnabled()) {
            String disabledInfo;
            if (sampled) {
                disabledInfo = STRINGS[4] + DeviceIds.getDeviceId() + STRINGS[2];
            } else if(forced){
                disabledInfo = STRINGS[0];

            } else {
                disabledInfo = STRINGS[3];
            }
            String apptimizeRecovery = cacheKey!=null ? STRINGS[5] + cacheKey + "" : "";

            msg =  disabledInfo + apptimizeRecovery + STRINGS[1] + msg;
            switch (logLevel) {
                case VERBOSE:
                    Logger.verboseFallbackLocal(tag, msg);
                    break;
                case DEBUG:
                    Logger.debugFallbackLocal(tag, msg);
                    break;
                case INFO:
                    Logger.infoFallbackLocal(tag, msg);
                    break;
                case WARNING:
                    Logger.warningFallbackLocal(tag, msg);
                    break;
                case ERROR:
                    Logger.errorFallbackLocal(tag, msg);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false if opening, writing or closing throws an IOException. A return false inside
     * the inner finally replaces an earlier true, and the outer finally restores the thread policy
     * on every path.
     */
    public synchronized boolean writeCache(String value) {
        // Local disk write, permitted on the calling thread.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(cacheFile);
                byte[] buffer = value.getBytes(STRINGS[41]);
                out.write(buffer, 0, buffer.length);
                out.flush();
            } catch (IOException ex) {
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        return false;
                    }
                }
            }
            return true;
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized void deleteCache() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * True only when the device is not in the disabled set and the instance is not enabled.
     */
    public synchronized boolean isReady() {
        return !disabled && !enabled;
    }


    /**
     * A missing key gives an empty set. A value that cannot be parsed is logged, and only the
     * elements read before the failure are kept.
     */
    private synchronized Set<String> loadStringSet(String key) {
        Set<String> out = new HashSet<>();

        KeyValueStore store = KeyValueStore.getInstance();
        String value = store.getString(appContext, key, null);
        if (value != null) {
            try {
                JSONArray jsonArray = new JSONArray(value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    out.add(jsonArray.getString(i));
                }
            } catch (JSONException ex) {
                Logger.errorThrowable(TAG, STRINGS[9], ex);
            }
        }
        return out;
    }

    private synchronized void saveString(String key, String value) {
        KeyValueStore.getInstance().setString(appContext, key, value);
    }

    /**
     * A missing or non-array key gives an empty set. Elements whose getString throws are logged
     * and skipped, and the loop continues.
     */
    private static Set<String> parseStringSet(JSONObject baseObject, String key) {
        Set<String> result = new HashSet<>();
        JSONArray jsonArray = baseObject.optJSONArray(key);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    result.add(jsonArray.getString(i));
                } catch (JSONException ex) {
                    Logger.errorThrowable(TAG, STRINGS[15], ex);
                }
            }
        }
        return result;
    }

    /**
     * localConfig is cleared once it has been reported, so a second call does not report it again.
     * The recovery report is sent on every call while cacheKey is non-empty, and carries no data
     * when the device is only disabled.
     */
    public void flushPending(TaskRunner taskRunner){
        if(localConfig != null){
            Map<String, String> info = new HashMap<>();
            if(localConfig.getContent() != null && localConfig.getContent().length()>0) {
                info.put(STRINGS[7], localConfig.getContent());
            }
            taskRunner.getConfiguration().report(ErrorCode.STORED_STATE, info);
            localConfig = null;
        }
        if(cacheKey != null && cacheKey.length() != 0) {
            Map<String, String> info = new HashMap<>();
            info.put(STRINGS[6], cacheKey);
            taskRunner.getConfiguration().report(ErrorCode.RECOVERY, info);
        }
        else {
            if (disabled){
                taskRunner.getConfiguration().report(ErrorCode.RECOVERY);
            }
        }
    }

    /**
     * Reopens each file in the files directory whose name starts with one of three table prefixes.
     * A null listing, which happens when the directory cannot be read, is skipped.
     */
    public static void resendFiles(Context context,  TaskRunner taskRunner) {
        File filesDir = DiskUtils.getFilesDirStrict(context);
        File[] files = filesDir.listFiles();
        if(files != null && files.length > 0){
            for(File f : files){
                if(f.getName().startsWith(STRINGS[36]) || f.getName().startsWith(STRINGS[37]) || f.getName().startsWith(STRINGS[38])){
                    DiskUtils.openStore(context, taskRunner, f.getName());
                }
            }
        }
    }


}
