/*
 * Runs setup: it turns method tracing on or off, runs SetupWork inline, defers it or submits it
 * depending on the diagnostics mode, applies the options as coming from setup, and reports the
 * elapsed time with first-run and version-change flags.
 */
package com.apptimize;

import android.content.Context;

final class SetupTask  extends  Task {

    final ApptimizeOptions options;
    final Context context;
    final String appKey;

    SetupTask(ApptimizeOptions options, Context context, String appKey) {
        this.options = options;
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public void run()
    {
        // Start of the duration reported at the end, measured around this method's own steps.
        long start = Apptimize.services.getClock().now();

        // Tracing is on when the options request performance logging or debug event logging is
        // enabled; otherwise the instance is cleared, so an earlier tracer does not stay active.
        boolean perfLoggingEnabled = options.isPerformanceLoggingEnabled() || EventLogFlags.debugEnabled;
        if (perfLoggingEnabled) {
            MethodTracer.instance = MethodTracer.getInstance(context);
        } else {
            MethodTracer.instance = null;
        }

        Diagnostics.setSetupInBackground(options.isSetupInBackground());
        MethodTracer.logDebug(logPrefix + options.isSetupInBackground());
        SetupWork action = new SetupWork(this);
        if (Diagnostics.mode == SetupMode.SYNCHRONOUS) {
            Diagnostics.runSynchronously(action);
        } else if (Diagnostics.mode == SetupMode.DEFERRED) {
            Diagnostics.defer(action);
        } else {
            // Any mode other than the two checked above falls through to submission.
            Diagnostics.submit(action, 3);
        }
        // Options are applied only after the setup work has been handed off.
        Apptimize.applyOptions(options, ConfigurationSource.SETUP);
        // Besides the elapsed time, the report carries the metadata update timeout and the
        // first-run and version-changed flags computed from the context.
        Apptimize.setupReporter.reportSetup(Apptimize.services.getClock().elapsedSince(start), options.getUpdateMetaDataTimeout(), AppUtils.isFirstRun(context, Apptimize.services), AppUtils.isVersionChanged(context, Apptimize.services));
    }

    private static final String logPrefix;
    static {
        // Computed once at class load and prefixed to the background-setup flag in the debug log.
        logPrefix = doNotObfuscate("");
    }
    // XORs each character with a key that cycles every five positions
    private static String doNotObfuscate(String x){
        char[] s = x.toCharArray();
        for(int i=0,l=s.length;i<l;i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 59;
                    break;
            }
            s[i] = (char)(s[i]^key);
        }
        return new String(s).intern();
    }
}
