/*
 * Records an intercepted call as a tracked event with properties taken from an optional
 * JSONObject. The event name is the first argument and the source is fixed at construction. The
 * JSON is turned into a string map by JsonMapParser.toStringMap.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class JsonEventHandler extends MethodInterceptor {
    private static final String errorTag;

    final FeatureType source;
    final StartupSequence owner;

    static {
        // Decodes an obfuscated string literal with this class's key.
        char[] chars = "".toCharArray();
        // Builds errorTag once at class load by XORing each character with one of five keys chosen
        // by its position modulo 5 and then interning the result.
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        errorTag = new String(chars).intern();
    }

    JsonEventHandler(StartupSequence owner, FeatureType source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        String eventName = (String) args[0];
        // The map starts empty, so a null second argument or a failed conversion still tracks the
        // event, with no properties.
        Map properties = new HashMap();
        if (args[1] != null) {
            try {
                properties = JsonMapParser.toStringMap((JSONObject) args[1]);
            } catch (JSONException e) {
                // The exception is logged and not thrown, so the event below is still tracked.
                Logger.infoThrowable(StartupSequence.tag, errorTag, e);
            }
        }
        this.owner.eventSink.trackEvent(eventName, this.source, properties);
    }
}
