/*
 * Pushes the loader's count into a static method of the bridge class by reflection, and does so
 * only while BridgeLoader.storedValue is 0. On success the count is stored, so later intercepted
 * calls skip the work. On any exception the error is logged and onBridgeFailure is called.
 * storedValue then stays 0, so the next intercepted call tries again.
 */
package com.apptimize;

import java.lang.reflect.Method;

class CounterHandler extends MethodInterceptor {
    /**
     * Entry 0 prefixes the count log line, entry 1 is the name of the bridge method, and entry 2
     * prefixes the exception log line.
     */
    private static final String[] messages;
    final BridgeLoader loader;

    static {
        // Decodes the obfuscated constants with a five-value repeating XOR key.
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 82;
                        break;
                    case 1:
                        key = 6;
                        break;
                    case 2:
                        key = 8;
                        break;
                    case 3:
                        key = 32;
                        break;
                    default:
                        key = 109;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
    }

    CounterHandler(BridgeLoader bridgeLoader) {
        this.loader = bridgeLoader;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        // Zero means "not yet done": if getCount() returns 0, the stored value stays 0 and every
        // later call repeats the bridge call.
        if (BridgeLoader.storedValue == 0L) {
            try {
                Logger.debugLocal(BridgeLoader.TAG, messages[0] + this.loader.getCount());
                // The method is looked up with a single long parameter; invoking it with a null
                // receiver works only because it is static.
                this.loader.bridgeClass.getMethod(messages[1], new Class[]{Long.TYPE}).invoke(null, new Object[]{this.loader.getCount()});
                // This is set only after invoke returns, so a thrown exception skips it and leaves
                // the retry open.
                BridgeLoader.storedValue = this.loader.getCount();
            } catch (Exception e) {
                Logger.debugLocal(BridgeLoader.TAG, messages[2] + e);
                this.loader.onBridgeFailure();
            }
        }
    }
}
