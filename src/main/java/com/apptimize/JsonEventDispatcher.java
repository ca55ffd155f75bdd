/*
 * Turns an intercepted call that carries a JSONObject into attribute updates. The object is
 * converted to a map, filtered by DeviceIds.filterByType with String.class and set under the
 * ATTRIBUTES prefix. A JSONException is logged at info level under StartupSequence.tag and is not
 * thrown on.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class JsonEventDispatcher extends MethodInterceptor {
    private static final String errorTag;

    final StartupSequence owner;

    static {
        // Decodes an obfuscated string literal with this class's key.
        char[] chars = "".toCharArray();
        // Builds errorTag once at class load by XORing each character with a key that repeats
        // every five positions and then interning the result.
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        errorTag = new String(chars).intern();
    }

    private JsonEventDispatcher(StartupSequence owner) {
        this.owner = owner;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        // The cast means a first argument that is not a JSONObject throws ClassCastException,
        // which the catch below does not handle.
        JSONObject json = (JSONObject) args[0];
        try {
            // If converting the JSON throws, setAttributes is not reached for this call.
            Map attributes = DeviceIds.filterByType(JsonMapParser.toMap(json), String.class);
            this.owner.eventSink.setAttributes(KeyPrefix.ATTRIBUTES, attributes);
        } catch (JSONException e) {
            Logger.infoThrowable(StartupSequence.tag, errorTag, e);
        }
    }

    JsonEventDispatcher(StartupSequence owner, AttributeSetHandler access) {
        this(owner);
    }
}
