/*
 * Static helpers that gather app and device facts for the SDK: stored identifiers and values,
 * first-run and version-change flags, debuggability, ABI tests, clipboard text, process names and
 * device info JSON. Most package lookups go through getPackageInfo2, which can be made to throw on
 * a chosen call so that every caller's failure path can be exercised. Results that do not change
 * while the process runs (first-run and version flags, debuggability, ABI) are cached in static
 * fields on first use. Every key, log message and reflected name comes from the strings table,
 * which the static initializer decodes before any method or dependent field can use it.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Null means checkAppVersion has not run yet; after it runs, this holds whether no app version
     * had been stored before.
     */
    private static Boolean isFirstRunFlag = null;
    /**
     * Null means checkAppVersion has not run yet; after it runs, this is true when the stored app
     * version was missing or differed from the current one.
     */
    private static Boolean versionChangedFlag = null;
    public static final String logTag = AppUtils.class.getSimpleName();

    /**
     * Reads the identifier from KeyValueStore and creates one only when it is absent. The same
     * AtomicReference is handed to IdInitializer, so whatever it holds after the transaction is
     * returned. The storeOwner argument is not read here.
     */
    public static String getStoredId(Context context, final TaskRunner storeOwner) {
        Context applicationContext = context.getApplicationContext();
        final AtomicReference<String> apptimizeIdRef = new AtomicReference(null);
        try {
            apptimizeIdRef.set(KeyValueStore.getInstance().getString(applicationContext, strings[51], null));

            if (apptimizeIdRef.get() == null) {
                // The transaction runs only on a miss, so a stored identifier is never rewritten
                // by this method.
                KeyValueStore.getInstance().runTransaction(applicationContext, new IdInitializer(apptimizeIdRef));
            }
            return apptimizeIdRef.get();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Computes both version flags on first use, so this and isVersionChanged share a single
     * package lookup.
     */
    public static boolean isFirstRun(Context context, TaskRunner storeOwner) {
        if (isFirstRunFlag == null) {
            checkAppVersion(context, storeOwner);
        }
        return isFirstRunFlag;
    }

    public static boolean isVersionChanged(Context context, TaskRunner storeOwner) {
        if (versionChangedFlag == null) {
            checkAppVersion(context, storeOwner);
        }
        return versionChangedFlag;
    }

    private static void checkAppVersion(Context context, TaskRunner storeOwner) {
        // Both flags are set to false before any lookup, so an early return on failure still
        // leaves them non-null and the unboxing in isFirstRun and isVersionChanged cannot fail.
        isFirstRunFlag = false;
        versionChangedFlag = false;

        String appVersion = null;

        PackageInfo pInfo;
        try {
            pInfo = getPackageInfo2(context, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorThrowable(logTag, strings[47], e);
            return;
        } catch (RuntimeException e) {
            Logger.errorThrowable(logTag, strings[47], e);
            return;
        }

        // Version name and code are joined by a space, e.g. "2.1" and 7 give "2.1 7", so a change
        // to either one counts as a new version.
        appVersion = pInfo.versionName + " " + pInfo.versionCode;

        final KeyValueStore store = KeyValueStore.getInstance();
        final String storedAppVersion = store.getString(context, strings[48], null);

        isFirstRunFlag = (storedAppVersion == null);

        // A first run also counts as a version change, because a missing stored version takes this
        // branch too.
        if (storedAppVersion == null || !appVersion.equals(storedAppVersion)) {
            versionChangedFlag = true;
            store.putString(context, strings[46], appVersion);
        }
    }

    /**
     * Returns null when nothing has been stored under this key.
     */
    public static String getStoredValue(Context context) {
        final KeyValueStore store = KeyValueStore.getInstance();
        return store.getString(context, strings[24], null);
    }

    public static void setStoredValue(Context context, String value) {
        KeyValueStore store = KeyValueStore.getInstance();
        // The write is done inside a KeyValueStore transaction by StoredValueWriter rather than by
        // a direct put.
        store.runTransaction(context, new StoredValueWriter(value));
    }

    public static boolean isOnMainThread() {
        try {
            // On a thread without a Looper, myLooper() returns null, so the result is false.
            return Looper.getMainLooper() == Looper.myLooper();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Returns true if the {@link Activity} contained in the specified
     * {@code Context} is focused.
     */
    public static boolean isActivityFocused(Context context) {
        Activity activity = AppUtils.findActivity(context);
        try {
            return activity != null && activity.hasWindowFocus();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Returns the {@link Activity} contained in the specified {@code Context},
     * or null if none is found.
     */
    public static Activity findActivity(Context context) {
        // Only one level of ContextWrapper is unwrapped; deeper wrapping falls through to the
        // reflective search.
        if (context instanceof Activity) return (Activity) context;
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) return (Activity) baseContext;
        }

        // The reflective search runs only when StrictMode could be relaxed, and the finally block
        // restores it only in that case.
        if (StrictModeHelper.disableStrictMode()) {
            try {
                Class<?> reflectedClass = Class.forName(strings[19]);
                // The class is reached through a static no-argument method that returns the
                // instance whose field is read.
                Object instance = reflectedClass.getMethod(strings[21]).invoke(null);

                // The field holds a map whose values are inspected one by one
                Field mapField = reflectedClass.getDeclaredField(strings[11]);
                mapField.setAccessible(true);

                Object entries = mapField.get(instance);
                // A null map means there is nothing to search, so null is returned.
                if (entries == null) return null;

                for (Object entry : ((Map<?, ?>) entries).values()) {
                    Class<?> entryClass = entry.getClass();

                    Field flagField = entryClass.getDeclaredField(strings[17]);
                    flagField.setAccessible(true);
                    // The first entry whose boolean field is false supplies the Activity; if every
                    // entry's flag is true, the loop ends and null is returned below.
                    if (!flagField.getBoolean(entry)) {
                        Field activityField = entryClass.getDeclaredField(strings[10]);
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(entry);
                    }
                }
            } catch (ClassNotFoundException e) {
                Logger.infoThrowable(logTag, strings[20], e);
            } catch (IllegalAccessException e) {
                Logger.infoThrowable(logTag, strings[16], e);
            } catch (InvocationTargetException e) {
                Logger.infoThrowable(logTag, strings[12], e);
            } catch (NoSuchFieldException e) {
                Logger.infoThrowable(logTag, strings[14], e);
            } catch (NoSuchMethodException e) {
                Logger.infoThrowable(logTag, strings[13], e);
            } catch (ClassCastException e) {
                Logger.infoThrowable(logTag, strings[15], e);
            } catch (NullPointerException e) {
                Logger.infoThrowable(logTag, strings[18], e);
            } catch (Exception e) {
                // Any other failure also yields null.
                Logger.infoThrowable(logTag, strings[22], e);
            } finally {
                // Runs after every outcome, including the early returns inside the try.
                StrictModeHelper.restoreStrictMode();
            }
        }
        return null;
    }

    /**
     * Returns true if the application is debuggable, as specified in the
     * application manifest, or signed with a matching certificate.
     */
    public static synchronized boolean isDebuggable(Context context, TaskRunner storeOwner) {
        // The method is synchronized, so the check runs at most once and every later call returns
        // the cached answer.
        if (debuggable == null) {
            debuggable = Boolean.valueOf(checkDebuggable(context, storeOwner));
        }
        return debuggable.booleanValue();
    }

    private static boolean checkDebuggable(Context context, TaskRunner storeOwner) {
        // A debuggable manifest flag settles the answer before any signature work is done.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        PackageInfo info;
        try {
            info = getPackageInfo2(context, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorThrowable(logTag, strings[35], e);
            return false;
        } catch (RuntimeException e) {
            Logger.errorThrowable(logTag, strings[35], e);
            return false;
        }

        CertificateFactory cf;
        try {
            // The certificate type name comes from the strings table; if the factory cannot be
            // created, the app is treated as not debuggable.
            cf = CertificateFactory.getInstance(strings[37]);
        } catch (CertificateException e) {
            Logger.errorThrowable(logTag, strings[36], e);
            return false;
        }

        // Each signing signature is parsed in turn, and the first one that matches returns true.
        for (Signature sig : info.signatures) {
            try {
                // A signature that fails to parse is logged as a warning and skipped, so the loop
                // continues with the next one.
                X509Certificate cert = (X509Certificate)
                        cf.generateCertificate(new ByteArrayInputStream(sig.toByteArray()));

                // split the subject name into individual characters
                String subject = cert.getSubjectX500Principal().getName();
                Set<String> subjectSubstrings = new HashSet<>(Arrays.asList(subject.split("")));
                // A match requires every entry of certNames to occur among the single-character
                // pieces of the subject name.
                if(subjectSubstrings.containsAll(certNames)) {
                    return true;
                }

                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && storeOwner != null) {
                    storeOwner.getConfiguration().put(ConfigKey.SIGNING_CERTIFICATE, new CertificateValue(cert));
                }
            } catch (CertificateException e) {
                Logger.warningThrowable(logTag, strings[38], e);
            }
        }

        // Reached when no signature matched or when the package had no signatures to check.
        return false;
    }

    /**
     * Built in the static initializer from three entries of the strings table, which must already
     * be decoded at that point.
     */
    private static final Set<String> certNames;

    /**
     * Returns the device name defined by ApptimizeOptions, or else the device
     * model followed by the first six characters of the identifier.
     */
    public static String getDeviceName(ApptimizeOptions options,
                                       String apptimizeIdentifier) {
        try {
            if (options.getDeviceName() != null)
                return options.getDeviceName();
        } catch (RuntimeException e) {
            throw e;
        }
        // The identifier must have at least six characters, or substring throws
        // StringIndexOutOfBoundsException. For example, model "Pixel" with identifier "abcdef123"
        // gives "Pixel abcdef".
        return Build.MODEL + " " + apptimizeIdentifier.substring(0, 6);
    }

    /**
     * Returns a JSONObject that contains basic device information.
     */
    public static JSONObject getDeviceInfo(Context context, boolean pushCapable) throws JSONException {
        JSONObject deviceInfo = new JSONObject();

        // Two entries have fixed values; the rest hold the OS release, the push flag and the
        // version name. getVersionName never throws, so only JSONObject.put can raise the declared
        // exception.
        deviceInfo.put(strings[44], strings[45]);
        deviceInfo.put(strings[39], strings[42]);
        deviceInfo.put(strings[43], Build.VERSION.RELEASE);
        deviceInfo.put(strings[40], pushCapable);
        deviceInfo.put(strings[41], getVersionName(context));

        return deviceInfo;
    }

    /**
     * Null until getAbi first runs; after that it holds the cached ABI string.
     */
    private static String abi;

    /**
     * The ABI of the device.
     */
    public static String getAbi() {
        try {
            if (abi != null) {
                return abi;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later, the first entry of SUPPORTED_ABIS is used, since that
                // list is ordered by preference; older releases only have CPU_ABI.
                abi = Build.SUPPORTED_ABIS[0];
            } else {
                abi = Build.CPU_ABI;
            }
            return abi;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Returns whether the ABI has the expected prefix, is not the excluded
     * exact value and is not one of the alternate ABIs.
     */
    public static boolean isRestrictedAbi() {
        String abi = getAbi();
        try {
            // All three tests must pass for true: the ABI has the prefix, it is not the excluded
            // exact value, and it is not an alternate ABI.
            if (!abi.startsWith(strings[5])) {
                return false;
            }
            if (abi.equals(strings[4])) {
                return false;
            }
        } catch (RuntimeException e) {
            throw e;
        }
        try {
            if (isAlternateAbi()) {
                return false;
            }
            return true;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Returns whether the ABI is one of the alternate ABIs.
     */
    public static boolean isAlternateAbi() {
        String abi = getAbi();
        try {
            // Either an exact match or a prefix match counts as alternate.
            return abi.equals(strings[34]) ||
                    abi.startsWith(strings[33]);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Returns whether the ABI ends with the checked suffix.
     */
    public static boolean hasAbiSuffix() {
        return getAbi().endsWith(strings[26]);
    }

    /**
     * Returns whether the ABI equals the base ABI.
     */
    public static boolean isBaseAbi() {
        return getAbi().equals(strings[0]);
    }

    private static ClipData getClipData(Context context) {
        // On the main thread the clipboard is read directly; any other thread delegates to
        // ClipboardReaderThread and waits for it.
        if (isOnMainThread()) {
            try {
                ClipboardManager clipboard = (ClipboardManager)
                        context.getSystemService(strings[28]);
                
                if (clipboard == null) {
                    Logger.info(logTag, strings[29]);
                    return null;
                }
                // May be null when the clipboard is empty, and getClipboardText handles that case.
                return clipboard.getPrimaryClip();

            } catch (SecurityException e) {
                Logger.info(logTag, strings[30]);
                return null;
            } catch (NullPointerException e) {
                return null;
            }
        } else {
            final AtomicReference<ClipData> clipDataAtomicReference =
                    new AtomicReference<>(null);
            // The reader thread stores its result in the shared reference, which is read only
            // after join returns.
            final Thread clipboardThread = new ClipboardReaderThread(context, clipDataAtomicReference);
            clipboardThread.start();
            try {
                // join blocks the calling thread until the reader finishes, with no timeout.
                clipboardThread.join();
            } catch (InterruptedException iex) {
                Logger.debug(logTag, strings[27]);
                // Thread.interrupted() clears the interrupt status, so the interruption is not
                // passed on to the caller.
                Thread.interrupted(); // consume
                return null;
            }
            return clipDataAtomicReference.get();
        }
    }

    public static String getClipboardText(Context context) {
        ClipData clip = getClipData(context);

        try {
            // A null clip and a clip with no items are both treated as no text.
            if (clip == null || clip.getItemCount() == 0) {
                Logger.verbose(logTag, strings[6]);
                return null;
            }
        } catch (RuntimeException e) {
            throw e;
        }

        // Only the first clip item is read, and items without text give null.
        CharSequence text = clip.getItemAt(0).getText();
        try {
            if (text == null) return null;
        } catch (RuntimeException e) {
            throw e;
        }

        return text.toString();
    }

    public static boolean isMainProcess(Context context) {
        try {
            PackageInfo info = getPackageInfo2(context, 0);

            String manifestName = info.applicationInfo.processName;
            String runtimeName = getCurrentProcessName(context);

            // True when the process running now has the application's default process name;
            // getCurrentProcessName returns "" when it cannot tell, and that does not match.
            return manifestName.equals(runtimeName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(logTag, strings[52]);
        } catch (RuntimeException e) {
            Logger.error(logTag, strings[52]);
        }
        // Any lookup failure reports the process as not the main one.
        return false; // Malfunction.
    }

    /**
     * Check whether the app has any declared activities in a process other
     * than its own.
     */
    public static boolean hasForeignActivity(Context context) {
        try {
            PackageInfo info = getPackageInfo2(context, PackageManager.GET_ACTIVITIES);

            String mainProcess = info.applicationInfo.processName;

            // Returns true as soon as one activity is assigned to a process other than the
            // application's default one.
            for (ActivityInfo activity : info.activities) {
                if (!activity.processName.equals(mainProcess)) {
                    return true; // Multiple processes.
                }
            }
            return false; // Only one process.
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(logTag, strings[23]);
        } catch (RuntimeException e) {
            Logger.error(logTag, strings[23]);
        }
        // A lookup failure answers true, the same as if a foreign activity had been found.
        return true; // Malfunction.
    }

    /**
     * Get the name of the process that the current thread is running in.
     */
    public static String getCurrentProcessName(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses;
        ActivityManager manager = (ActivityManager)
                context.getSystemService(strings[3]);
        // getRunningAppProcesses may return null, which is handled just below.
        runningAppProcesses = manager.getRunningAppProcesses();
        try {
            if (runningAppProcesses == null) {
                Logger.info(logTag, strings[2]);
                return "";
            }
        } catch (RuntimeException e) {
            throw e;
        }
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            try {
                // The process is matched by its pid, since the list covers all of the app's
                // running processes.
                if (info.pid == android.os.Process.myPid()) {
                    return info.processName;
                }
            } catch (RuntimeException e) {
                throw e;
            }
        }
        // The current process wasn't found.
        Logger.info(logTag, strings[1]);
        // Both this and the null-list case return "" instead of null, so callers can compare
        // without a null check.
        return "";
    }

    /**
     * Returns the process name for the Service specified, or an empty string if it isn't found.
     */
    public static String getServiceProcessName(Context context, String serviceClassName) {
        try {
            PackageInfo packageInfo = getPackageInfo2(context, PackageManager.GET_SERVICES);

            // Null package info or a null services array (no services declared) skips straight to
            // the not-found log.
            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo service : packageInfo.services) {
                    // Names must match exactly, so the caller has to pass the fully qualified
                    // class name as the manifest records it.
                    if (service.name != null && service.name.equals(serviceClassName)) {
                        return service.processName;
                    }
                }
            }

            // No matching service found.
            Logger.info(logTag, strings[7] + serviceClassName + strings[9]);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(logTag, strings[8]);
        } catch (RuntimeException e) {
            Logger.error(logTag, strings[8]);
        }
        return ""; // Malfunction.
    }

    /**
     * Returns the version name of the application as specified in the
     * application manifest file.
     */
    public static String getVersionName(Context context) {
        // The default from the strings table is returned whenever the lookup fails.
        String versionName = strings[31];
        try {
            versionName = getPackageInfo2(context, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorThrowable(logTag, strings[32], e);
        } catch (RuntimeException e) {
            Logger.errorThrowable(logTag, strings[32], e);
        }
        return versionName;
    }

    /**
     * Returns the name of the device model.
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        // Only the first letter is changed, e.g. "samsung" with model "SM-G960F" gives "Samsung
        // SM-G960F". An empty manufacturer would make charAt(0) throw.
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    /**
     * Returns a string containing the SDK version that the device is running.
     */
    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * Computes whether a screen is explicitly enabled by checking the
     * ApptimizeExplicitlyEnabled annotation
     */
    public static boolean isExplicitlyEnabled(Activity activity) {
        try {
            return activity != null &&
                    activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Bound to the main looper in the static initializer, or null if no main looper existed then.
     */
    private final static Handler mainHandler;

    /**
     * Runs the specified task on the main thread, or on the background
     * executor when there is no main looper.
     */
    public static void runOnMainThread(final Task task) {
        final InterceptingRunnable runnable = new InterceptingRunnable(task);

        try {
            // InterceptingRunnable wraps the task on both paths, so the task runs inside the same
            // wrapper wherever it executes.
            if (mainHandler != null) {
                mainHandler.post(runnable);
            } else {
                ThreadPools.executor.submit(runnable);
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public static File getStorageFile() {
        // Disk writes are allowed only while the File is built, and the previous policy is put
        // back in finally even if the directory lookup throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            return new File(Environment.getExternalStorageDirectory(), strings[25]);
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Tags traffic from the current thread to count it in TrafficStats.
     */
    public static void setTrafficTag() {
        // Tags in the range -256..-1 are avoided.
        int threadId = (int) Thread.currentThread().getId();
        // Thread ids that cast into -256..-1 are moved up in steps of 100, e.g. -200 becomes -100
        // and then 0, and -256 passes through -156 and -56 to end at 44.
        while (threadId >= -256 && threadId <= -1) {
            threadId += 100;
        }
        TrafficStats.setThreadStatsTag(threadId);
    }

    public static String joinStrings(Collection<String> list, String delim) {
        StringBuilder sb = new StringBuilder();
        // The delimiter goes only between elements, so ["a","b","c"] with "," gives "a,b,c" and an
        // empty collection gives "".
        for (Iterator<String> it = list.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(delim);
            }
        }
        return sb.toString();
    }

    public static Date toDate(Long nullableTimestamp) {
        // The timestamp may be null and is passed to TimestampDate unchanged, with null as its
        // second argument.
        return new TimestampDate(nullableTimestamp, null);
    }

    /**
     * Every package lookup in this class goes through here. While
     * FaultInjection.packageInfoFailureCountdown is positive, each call decrements it and the call
     * that brings it to zero throws. For example, starting at 3, the third call throws; after that
     * the count stays at 0 and no call throws again.
     */
    public static PackageInfo getPackageInfo2(Context context, int flags)
            throws PackageManager.NameNotFoundException {
        // Throws once the failure countdown reaches zero.
        if (FaultInjection.packageInfoFailureCountdown > 0
                && --FaultInjection.packageInfoFailureCountdown == 0) {
            Logger.error(logTag, strings[50]);
            throw new RuntimeException(strings[49]);
        }
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    /**
     * Cache for isDebuggable; null means not yet computed. It is read and written only inside that
     * synchronized method.
     */
    private static Boolean debuggable;

    /**
     * Decoded table used for every key, log message and reflected name in this class; indices 0 to
     * 55 are valid.
     */
    private static final String[] strings;

    static {
        // Seven rows of eight give 56 entries, which covers the highest index used, 55.
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        // Assigned before certNames and mainHandler are built, so the initializer's later steps
        // can read it.
        strings = decoded;
        certNames = new HashSet<>(Arrays.asList(strings[53], strings[54], strings[55]));
        // With no main looper, mainHandler stays null and runOnMainThread sends tasks to the
        // executor instead.
        mainHandler = Looper.getMainLooper() != null
                ? new Handler(Looper.getMainLooper())
                : null;
    }

    // XORs every character with a key that repeats every five characters.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles on position modulo 5, so positions 0, 5, 10 and so on share the first
            // key, positions 1, 6, 11 and so on share the second, and so on.
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // XOR with the same key is its own inverse, so each character is restored exactly.
        // Interning makes equal decoded values share one instance.
        return new String(chars).intern();
    }
}
