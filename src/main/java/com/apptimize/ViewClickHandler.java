/*
 * Intercepts calls on a View and posts a ViewClickTask with the view's binding to the adapter
 * tracker's executor. Unlike AdapterViewHandler, it accepts a binding of any type, not only a
 * TrackedView. A view with no binding gets a debug log line. A receiver that is not a View gets a
 * warning formatted with that receiver.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class ViewClickHandler extends MethodInterceptor {
    /**
     * The order is the reverse of AdapterViewHandler's: entry 0 is the warning format for
     * receivers that are not views, and entry 1 prefixes the missing-binding debug line.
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
                        key = 16;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 9;
                        break;
                    case 3:
                        key = 17;
                        break;
                    default:
                        key = 115;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
    }

    ViewClickHandler(AdapterTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        if (proxy instanceof View) {
            View view = (View) proxy;
            // The lookup is by the view itself; a null result means no binding is tracked for it.
            ViewBinding binding = this.tracker.bindingLookup.findBinding(view);
            if (binding == null) {
                Logger.debug(AdapterTracker.TAG, messages[1] + view);
                return;
            } else {
                // Uses post where AdapterViewHandler uses execute on the same tracker executor;
                // the task is given this handler and the binding.
                this.tracker.executor.post(new ViewClickTask(this, binding));
                return;
            }
        }
        Logger.warning(AdapterTracker.TAG, String.format(messages[0], new Object[]{proxy}));
    }
}
