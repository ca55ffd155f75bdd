package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * The Apptimize State Manager provides access to the Apptimize SDK state for the current application lifecycle.
 *
 */
public class StateManager {
    private static final String[] logMessages = unmask(
            new String[] {"", "", "", "", ""},
            new int[] {66, 113, 94, 102, 28});

    private static final String tag = StateManager.class.getSimpleName();

    private static SdkState currentState = SdkState.e;
    private static SdkState cachedState = SdkState.e;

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
     * Determines the SDK state.
     *
     * @param context The application context.
     * @param appId Unique identifier of the application.
     * @param rules The rules for determination of the SDK state.
     */
    public static void initialize(Context context, String appId, StateRules rules) {
        final boolean debugOverride = Apptimize.debug;
        currentState = SdkState.d;

        loadPersistedState(context);

        /* an appId that is not a valid UUID ends here, without logging the state */
        UUID uuid;
        try {
            uuid = UUID.fromString(appId);
        } catch (Exception e) {
            return;
        }

        resolve: {
            if (rules.isForced()) {
                if (cachedState != SdkState.e) {
                    currentState = cachedState;
                    if (!debugOverride) {
                        break resolve;
                    }
                }
                if (rules.isRollout()) {
                    currentState = SdkState.i;
                    if (!debugOverride) {
                        break resolve;
                    }
                }
                currentState = SdkState.d;
                if (!debugOverride) {
                    break resolve;
                }
            }

            if (cachedState != SdkState.e) {
                currentState = cachedState;
                if (!debugOverride) {
                    break resolve;
                }
            }

            if (rules.isRollout()) {
                currentState = isInRollout(uuid, SdkState.i) ? SdkState.i : SdkState.a;

                if ((currentState != SdkState.i) || !isInRollout(uuid, SdkState.j)) {
                    break resolve;
                }
                currentState = SdkState.j;
                if (!debugOverride) {
                    break resolve;
                }
            }

            if (isInRollout(uuid, SdkState.b)) {
                currentState = SdkState.b;
                if (!debugOverride) {
                    break resolve;
                }
            }

            if (isInRollout(uuid, SdkState.j)) {
                currentState = SdkState.j;
            }
        }
        Logger.debugLocal(tag, logMessages[4] + currentState.getValue());
    }

    /**
     * Returns the SdkState as an integer.
     * @code StateManager.getStateValue();
     * @endcode
     *
     * @return an integer representing the current SdkState
     */
    public static int getStateValue() {
        return currentState.getValue();
    }

    /**
     * Returns whether the SDK is enabled or no based on the StateRules supplied in the
     * StateManager.initialize() method call.
     * @code StateManager.isEnabled();
     * @endcode
     *
     * @return a boolean with the enabled state of the SDK
     */
    public static boolean isEnabled() {
        return ((currentState==SdkState.i) || (currentState==SdkState.j));
    }

    /**
     * Returns whether the SDK is deferred or no based on the StateRules supplied in the
     * StateManager.initialize() method call.
     * @code StateManager.isDeferred();
     * @endcode
     *
     * @return a boolean with the deferred state of the SDK
     */
    public static boolean isDeferred() {
        return (currentState==SdkState.b);
    }

    /**
     * Returns whether the SDK is active or no based on the StateRules supplied in the
     * StateManager.initialize() method call.
     * @code StateManager.isActive();
     * @endcode
     *
     * @return a boolean with the active state of the SDK
     */
    public static boolean isActive() {
        return (currentState==SdkState.j);
    }

    private static boolean isInRollout(UUID uuid, SdkState state) {
        if (cachedState == state) {
            return true;
        } else {
            // the low 28 bits of the app id, scaled to [0, 1]
            double radix = 0xfffffff;
            double val = (double)(uuid.getLeastSignificantBits() & 0xfffffffL);
            return (val / radix)<state.getFraction();
        }
    }

    private static void loadPersistedState(Context ctx) {
        final boolean debugOverride = Apptimize.debug;
        cachedState = SdkState.e;
        long stateValue = cachedState.getValue();

        File storeFolder = new File(logMessages[1], logMessages[2]);
        String sSV = DeviceIds.readFile(storeFolder);
        if (null != sSV) {
            Long longValue;
            try {
                longValue = Long.parseLong(sSV);
            } catch (Exception ex) {
                Logger.debugLocalThrowable(tag, logMessages[3] + sSV, ex);
                longValue = null;
            }

            if (null != longValue) {
                stateValue = longValue.longValue();
            }
        }

        for (SdkState state : SdkState.values()) {
            if (state.getValue() == stateValue) {
                cachedState = state;
                if (!debugOverride) {
                    break;
                }
            }
            if (debugOverride) {
                break;
            }
        }

        if (null != sSV) {
            Logger.debugLocal(tag, logMessages[0] + cachedState.getValue());
        }
    }
}
