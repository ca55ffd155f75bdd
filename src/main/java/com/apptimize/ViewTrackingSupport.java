/*
 * Checks when built that a class named in a small string table can be loaded, reporting a
 * CLASS_NOT_FOUND error to the runner's configuration when it cannot. It also answers whether a
 * view has the method named in the same table. The table is filled once, during static
 * initialisation, before either member can read it.
 */
package com.apptimize;

import android.view.View;

public class ViewTrackingSupport {
    private static final String TAG = ViewTrackingSupport.class.getSimpleName();
    private static final String[] STRINGS = {
            decode(""), decode(""), decode("")
    };

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {
        // Each character is XOR-ed with the key picked by its position modulo 5, so position 7 (7
        // % 5 = 2) takes the third key; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static void checkClassPresent(TaskRunner storeOwner) {
        try {
            Class.forName(STRINGS[2]);
            Logger.debug(TAG, STRINGS[1]);
        } catch (ClassNotFoundException cnfe) {
            // A missing class is reported to the configuration instead of being thrown out of the
            // constructor.
            storeOwner.getConfiguration().reportError(ErrorCode.CLASS_NOT_FOUND);
        }
    }

    
    public  ViewTrackingSupport(TaskRunner storeOwner) {
        checkClassPresent(storeOwner);
    }
    
    public static boolean isTracked(View view) {
        return MethodFinder.hasMethod(view, STRINGS[0]);
    }
}
