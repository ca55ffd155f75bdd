/*
 * Turns an intercepted error call into a custom tracked event: the call's second argument becomes
 * the only property of an event with a fixed name.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class ErrorEventHandler extends MethodInterceptor {
    final StartupSequence owner;
    private static final String[] keys;

    static {
        keys = new String[] {decode("DstA7"), decode("")};
    }

    // Decodes an obfuscated string literal with this class's key.
    private static String decode(String s) {
        // Each character is XORed with one of five keys picked by its index modulo 5, and the
        // result is interned.
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    private ErrorEventHandler(StartupSequence owner) {
        this.owner = owner;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        // The cast makes a non-string second argument throw ClassCastException, while a null is
        // stored as the property value as is.
        String message = (String) args[1];
        // A new map is built for each call, so tracked events never share one properties instance.
        Map<String, Object> properties = new HashMap();
        properties.put(keys[1], message);
        // The event name and the property key both come from the keys array, which is built once
        // at class load.
        this.owner.eventSink.trackEvent(keys[0], FeatureType.CUSTOM, properties);
    }

    ErrorEventHandler(StartupSequence owner, AttributeSetHandler access) {
        this(owner);
    }
}
