package com.apptimize;

import android.util.Log;

import com.apptimize.ApptimizeOptions.LogLevel;

/**
 * User-facing logging utilities.  
 */
public class Logger {
    private static LogLevel minLevel = LogLevel.VERBOSE;

    private static final String[] STRINGS;

    // Decodes the XOR-encoded string constants.
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0: key = 62; break;
                    case 1: key = 35; break;
                    case 2: key = 122; break;
                    case 3: key = 14; break;
                    default: key = 117; break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    public static void setLevel(LogLevel level) {
        Logger.minLevel = level;
    }
    
    /**
     * Returns a copy of the throwable, and of each of its causes, that keeps only
     * the first element of the stack trace.
     */
    private static Throwable truncateStackTrace(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        
        Throwable cause = truncateStackTrace(throwable.getCause());
        
        Throwable rvalue = new Throwable(throwable.getMessage(), cause);
        
        if (throwable.getStackTrace().length == 0) {
            rvalue.setStackTrace(new StackTraceElement[0]);
        } else {
            rvalue.setStackTrace(new StackTraceElement[] {throwable.getStackTrace()[0]});
        }
        
        return rvalue;
    }
    
    // android apis below.
    
    /**
     * Returns string representation of the Throwable.
     */
    public static String getStackTraceString(Throwable stackTrace) {
        return android.util.Log.getStackTraceString(stackTrace);
    }
    
    /**
     / Log a message at debug level.
     */
    public static void debug(String tag, String message) {
        logMessage(LogLevel.DEBUG, false, false, tag, message);
    }
    
    /**
     / Log a message at debug level.
     */
    public static void debugThrowable(String tag, String message, Throwable stackTrace) {
        logMessageWithThrowable(LogLevel.DEBUG, false, false, tag, message, stackTrace);
    }
    
    /**
     / Log a message at error level.
     */
    public static void error(String tag, String message) {
        logMessage(LogLevel.ERROR, false, false, tag, message);
    }
    
    /**
     / Log a message at error level.
     */
    public static void errorThrowable(String tag, String message, Throwable stackTrace) {
        logMessageWithThrowable(LogLevel.ERROR, false, false, tag, message, stackTrace);
    }
    
    /**
     / Log a message at info level.
     */
    public static void info(String tag, String message) {
        logMessage(LogLevel.INFO, false, false, tag, message);
    }
    
    /**
     / Log a message at info level.
     */
    public static void infoThrowable(String tag, String message, Throwable stackTrace) {
        logMessageWithThrowable(LogLevel.INFO, false, false, tag, message, stackTrace);
    }
    
    /**
     / Log a message at verbose level.
     */
    public static void verbose(String tag, String message) {
        logMessage(LogLevel.VERBOSE, false, false, tag, message);
    }
    
    /**
     / Log a message at warning level.
     */
    public static void warning(String tag, String message) {
        logMessage(LogLevel.WARNING, false, false, tag, message);
    }
    
    /**
     / Log a message at warning level.
     */
    public static void warningThrowable(String tag, String message, Throwable stackTrace) {
        logMessageWithThrowable(LogLevel.WARNING, false, false, tag, message, stackTrace);
    }
    
    /**
     / Log a message at debug level.
     */
    public static void debugFallback(String tag, String message) {
        logMessage(LogLevel.DEBUG, true, false, tag, message);
    }
    
    /**
     / Log a message at error level.
     */
    public static void errorFallback(String tag, String message) {
        logMessage(LogLevel.ERROR, true, false, tag, message);
    }
                              
    /**
     / Log a message at error level.
     */
    public static void errorFallbackThrowable(String tag, String message, Throwable stackTrace) {
        logMessageWithThrowable(LogLevel.ERROR, true, false, tag, message, stackTrace);
    }
                              
    /**
     / Log a message at info level.
     */
    public static void infoFallback(String tag, String message) {
        logMessage(LogLevel.INFO, true, false, tag, message);
    }
    
    /**
     / Log a message at info level.
     */
    public static void infoFallbackThrowable(String tag, String message, Throwable stackTrace) {
        logMessageWithThrowable(LogLevel.INFO, true, false, tag, message, stackTrace);
    }
                              
    /**
     / Log a message at verbose level.
     */
    public static void verboseFallback(String tag, String message) {
        logMessage(LogLevel.VERBOSE, true, false, tag, message);
    }
    
    /**
     / Log a message at warning level.
     */
    public static void warningFallback(String tag, String message) {
        logMessage(LogLevel.WARNING, true, false, tag, message);
    }
    
                              
    /**
     / Log a message at warning level.
     */
    public static void warningFallbackThrowable(String tag, String message, Throwable stackTrace) {
        logMessageWithThrowable(LogLevel.WARNING, true, false, tag, message, stackTrace);
    }

    /**
     / Log a message at debug level.
     */
    public static void debugLocal(String tag, String message) {
        logMessage(LogLevel.DEBUG, false, true, tag, message);
    }
    
    /**
     / Log a message at debug level.
     */
    public static void debugLocalThrowable(String tag, String message, Throwable stackTrace) {
        logMessageWithThrowable(LogLevel.DEBUG, false, true, tag, message, stackTrace);
    }
    
    /**
     / Log a message at error level.
     */
    public static void errorLocal(String tag, String message) {
        logMessage(LogLevel.ERROR, false, true, tag, message);
    }
    
    /**
     / Log a message at error level.
     */
    public static void errorLocalThrowable(String tag, String message, Throwable stackTrace) {
        logMessageWithThrowable(LogLevel.ERROR, false, true, tag, message, stackTrace);
    }
    
    /**
     / Log a message at info level.
     */
    public static void infoLocal(String tag, String message) {
        logMessage(LogLevel.INFO, false, true, tag, message);
    }
    
    /**
     / Log a message at info level.
     */
    public static void infoLocalThrowable(String tag, String message, Throwable stackTrace) {
        logMessageWithThrowable(LogLevel.INFO, false, true, tag, message, stackTrace);
    }
    
    /**
     / Log a message at warning level.
     */
    public static void warningLocal(String tag, String message) {
        logMessage(LogLevel.WARNING, false, true, tag, message);
    }
    
    /**
     / Log a message at warning level.
     */
    public static void warningLocalThrowable(String tag, String message, Throwable stackTrace) {
        logMessageWithThrowable(LogLevel.WARNING, false, true, tag, message, stackTrace);
    }
    
    /**
     / Log a message at debug level.
     */
    public static void debugFallbackLocal(String tag, String message) {
        logMessage(LogLevel.DEBUG, true, true, tag, message);
    }
    
    /**
     / Log a message at error level.
     */
    public static void errorFallbackLocal(String tag, String message) {
        logMessage(LogLevel.ERROR, true, true, tag, message);
    }
                                   
    /**
     / Log a message at error level.
     */
    public static void errorFallbackLocalThrowable(String tag, String message, Throwable stackTrace) {
        logMessageWithThrowable(LogLevel.ERROR, true, true, tag, message, stackTrace);
    }
                                   
    /**
     / Log a message at info level.
     */
    public static void infoFallbackLocal(String tag, String message) {
        logMessage(LogLevel.INFO, true, true, tag, message);
    }
    
                                   
    /**
     / Log a message at verbose level.
     */
    public static void verboseFallbackLocal(String tag, String message) {
        logMessage(LogLevel.VERBOSE, true, true, tag, message);
    }
    
    /**
     / Log a message at warning level.
     */
    public static void warningFallbackLocal(String tag, String message) {
        logMessage(LogLevel.WARNING, true, true, tag, message);
    }
    
                                   
    /**
     / Log a message at warning level.
     */
    public static void warningFallbackLocalThrowable(String tag, String message, Throwable stackTrace) {
        logMessageWithThrowable(LogLevel.WARNING, true, true, tag, message, stackTrace);
    }

    /**
     Writes the message to the debug log (unless local) and to logcat, as the flags and level allow.
    */
    private static void logMessage(LogLevel level, boolean fallback, boolean local, String tag, String message) {
        if (!BuildFlags.debugEnabled) {
            if (!fallback) {
                return;
            }
            tag = STRINGS[11];
        }
        if (!local) {
            DebugLog.write(level.getTag(), tag, message, null);
        }
        if (!BuildFlags.debugEnabled && minLevel.ordinal() > level.ordinal()) {
            return;
        }
        switch (level) {
            case VERBOSE:
                Log.v(tag, STRINGS[6] + message);
                break;
            case ERROR:
                Log.e(tag, STRINGS[10] + message);
                break;
            case INFO:
                Log.i(tag, STRINGS[9] + message);
                break;
            case WARNING:
                Log.w(tag, STRINGS[7] + message);
                break;
            case DEBUG:
                Log.d(tag, STRINGS[8] + message);
                break;
        }
    }
    
    /**
    Writes the message and throwable to the debug log (unless local) and to logcat, as the flags and level allow.
    */
    private static void logMessageWithThrowable(LogLevel level, boolean fallback, boolean local, String tag, String message, Throwable t) {
        if (!BuildFlags.debugEnabled) {
            if (!fallback) {
                return;
            }
            tag = STRINGS[3];
        }
        if (ApptimizeCore.hasListeners() && !BuildFlags.debugEnabled) {
            t = truncateStackTrace(t);
        }
        if (!local) {
            DebugLog.write(level.getTag(), tag, message, t);
        }
        if (!BuildFlags.debugEnabled && minLevel.ordinal() > level.ordinal()) {
            return;
        }
        switch (level) {
            case INFO:
                Log.i(tag, STRINGS[0] + message, t);
                break;
            case ERROR:
                Log.e(tag, STRINGS[1] + message, t);
                break;
            case VERBOSE:
                Log.v(tag, STRINGS[5] + message, t);
                break;
            case WARNING:
                Log.w(tag, STRINGS[4] + message, t);
                break;
            case DEBUG:
                Log.d(tag, STRINGS[2] + message, t);
                break;
        }
    }

    public static boolean debugOverride;
}
