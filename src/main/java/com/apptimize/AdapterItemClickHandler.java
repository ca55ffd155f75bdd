/*
 * Hook interceptor that runs when a hooked method is entered on an AdapterView. It finds the
 * view's binding, has the AdapterTracker refresh it, and queues a ViewClickTask that the tracker's
 * drain runs on the dispatcher. Receivers that are not AdapterViews return quietly. Views with no
 * binding, or with a binding that is not a TrackedView, are logged and skipped.
 */
package com.apptimize;

import android.widget.AdapterView;

import java.lang.reflect.Method;

class AdapterItemClickHandler extends MethodInterceptor
{
    /**
     * Decoded once when the class loads: entry 0 prefixes the debug message for an unbound view,
     * and entry 1 is the format for a binding of the wrong kind.
     */
    private static final String[] strings = {
        decode(""),
        decode("")
    };

    final AdapterTracker tracker;

    AdapterItemClickHandler(AdapterTracker tracker)
    {
        this.tracker = tracker;
    }

    // XOR-decodes an embedded string
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int mask;
            // The mask is picked by index mod 5, so index 5 reuses the mask of index 0. Because
            // XOR undoes itself, the same routine turns plain text into its encoded form too.
            switch (i % 5)
            {
                case 0: mask = 78; break;
                case 1: mask = 121; break;
                case 2: mask = 71; break;
                case 3: mask = 79; break;
                default: mask = 33; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        // Interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args)
    {
        if (proxy instanceof AdapterView)
        {
            AdapterView adapter = (AdapterView) proxy;

            ViewBinding binding = tracker.bindings.findBinding(adapter);
            if (binding == null)
            {
                Logger.debug(AdapterTracker.logTag, strings[0] + adapter);
                return;
            }
            if (!(binding instanceof TrackedView))
            {
                Logger.warning(AdapterTracker.logTag, String.format(strings[1], binding, adapter));
                return;
            }

            TrackedView tracked = (TrackedView) binding;
            // trackView refreshes the binding and posts the drain. The click below then waits in
            // the tracker's queue until the drain polls it.
            tracker.trackView(adapter, tracked);
            tracker.queue.add(new ViewClickTask(this, tracked));
        }
    }
}
