/*
 * Routes intercepted calls on adapter views to the adapter tracker's executor. invoke3 ignores any
 * receiver that is not an AdapterView, then looks up the view's binding through the tracker's
 * binding lookup. Only a TrackedView binding becomes an AdapterViewTask. A missing binding is
 * logged at debug level, and any other kind of binding is logged as a warning that names both the
 * binding and the view.
 */
package com.apptimize;

import android.widget.AdapterView;

import java.lang.reflect.Method;

class AdapterViewHandler extends MethodInterceptor {
    /**
     * Entry 0 prefixes the missing-binding debug line; entry 1 is a format that takes the binding
     * first and the view second.
     */
    private static final String[] messages;
    final AdapterTracker tracker;

    static {
        // Decodes the obfuscated constants with a five-value repeating XOR key.
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 68;
                        break;
                    case 1:
                        key = 62;
                        break;
                    case 2:
                        key = 86;
                        break;
                    case 3:
                        key = 63;
                        break;
                    default:
                        key = 59;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
    }

    AdapterViewHandler(AdapterTracker adapterTracker) {
        this.tracker = adapterTracker;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        // Receivers that are not adapter views fall through with no log and no work.
        if (proxy instanceof AdapterView) {
            AdapterView adapterView = (AdapterView) proxy;
            ViewBinding binding = this.tracker.bindingLookup.findBinding(adapterView);
            if (binding == null) {
                Logger.debug(AdapterTracker.TAG, messages[0] + adapterView);
            } else if (binding instanceof TrackedView) {
                // The task is given this handler and the binding cast to TrackedView; when it runs
                // is up to the tracker's executor.
                this.tracker.executor.execute(new AdapterViewTask(this, (TrackedView) binding));
            } else {
                Logger.warning(AdapterTracker.TAG, String.format(messages[1], binding, adapterView));
            }
        }
    }
}
