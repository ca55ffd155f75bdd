/*
 * Reacts to state changes on behalf of an EventUploader and works through that uploader's fields.
 * On resume it clears the uploader's waiting flag, detaches the debug log and runs any pending
 * command handler. A received config is handed to the uploader with its store owner. On pause it
 * sends two JSON messages over the uploader's transport, then variables and known keys, and
 * attaches the debug log to that transport last. All log and message text comes from the indexed
 * STRINGS table.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class StartupCallback implements StateListener {
    final EventUploader uploader;
    /**
     * Fifteen strings built once when the class loads by the decode helper below, then looked up
     * by index in the callbacks.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys chosen by its position modulo 5, and the result
        // is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private StartupCallback(EventUploader uploader) {
        this.uploader = uploader;
    }

    /**
     * Delegates to the private constructor; the marker argument is not stored.
     */
    StartupCallback(EventUploader uploader, AccessMarker marker) {
        this(uploader);
    }

    @Override
    public void onResume() {
        Logger.debugFallbackLocal(EventUploader.logTag, STRINGS[0]);

        // The waiting flag is cleared and the debug log detached before any pending command
        // handler runs.
        uploader.setWaiting(false);
        DebugLog.detach();
        if (uploader.commandHandler != null) { 
            uploader.commandHandler.handle();
        }
    }

    @Override
    public void onConfigReceived(JSONObject configDict) {
        // Forwards the received config together with the uploader's store owner.
        uploader.handleCommand(configDict, uploader.storeOwner);
    }

    @Override
    public void onPause() {
        {
            JSONObject initMessage = new JSONObject();
            // If any put fails, the error is logged and onPause returns at once. The end-session
            // message, variables, known keys and debug-log attach are then all skipped.
            try {
                initMessage.put(STRINGS[5], STRINGS[6]);
                initMessage.put(STRINGS[12], StringUtils.getValue());
                initMessage.put(STRINGS[8], STRINGS[7]);
                initMessage.put(STRINGS[4], uploader.environment);
                initMessage.put(STRINGS[9], uploader.appKey);
                initMessage.put(STRINGS[10], new SessionPayload(this));
                initMessage.put(STRINGS[3], new SettingsPayload(this));
            } catch (JSONException e) {
                Logger.errorThrowable(EventUploader.logTag, STRINGS[2], e);
                return;
            }
            Logger.verbose(EventUploader.logTag, STRINGS[13] + initMessage.toString());
            uploader.transport.send(initMessage);
        }

        {
            JSONObject endSessionMessage = new JSONObject();
            try {
                // A failure here also returns early, so the first message has already gone out but
                // nothing after this block runs.
                endSessionMessage.put(STRINGS[11], STRINGS[1]);
            } catch (JSONException e) {
                Logger.errorThrowable(EventUploader.logTag, STRINGS[14], e);
                return;
            }
            uploader.transport.send(endSessionMessage);
        }


        // Variables and known keys go out only after both messages were sent, and the debug log is
        // attached to the transport last.
        uploader.sendVariables();
        uploader.sendKnownKeys();
        DebugLog.attach(uploader.transport);
    }

}
