/*
 * Tells every registered view-binding callback of the window tracker to unbind a PopupWindow when
 * a call on it is intercepted. Each callback receives a new ValueHolder that wraps the popup with
 * a null second value. A receiver that is not a PopupWindow produces a warning formatted with that
 * receiver.
 */
package com.apptimize;

import android.widget.PopupWindow;

import java.lang.reflect.Method;
import java.util.Iterator;

class PopupWindowHandler extends MethodInterceptor {
    /**
     * Format for the warning about a receiver that is not a PopupWindow; the receiver is its only
     * argument.
     */
    private static final String warningFormat;
    /**
     * Supplies the callbacks list that is walked on each intercepted popup call.
     */
    final WindowTracker tracker;

    static {
        // Decodes the obfuscated constant with a five-value repeating XOR key.
        char[] chars = "".toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        warningFormat = new String(chars).intern();
    }

    PopupWindowHandler(WindowTracker windowTracker) {
        this.tracker = windowTracker;
    }

    @Override
    public void invoke3(Method method, Object proxy, Object[] args) {
        int i = NodeFactory.flags;
        if (proxy instanceof PopupWindow) {
            for (Iterator iterator = this.tracker.callbacks.iterator(); iterator.hasNext();) {
                ViewBindingCallback unbindView = (ViewBindingCallback) iterator.next();
                // Each callback gets its own ValueHolder, so no holder instance is shared between
                // callbacks.
                unbindView.unbindView(new ValueHolder(proxy, null));
                if (i != 0) {
                    return;
                }
            }
            return;
        }
        // Reached only when the receiver is not a PopupWindow.
        Logger.warning(WindowTracker.TAG, String.format(warningFormat, new Object[]{proxy}));
    }
}
