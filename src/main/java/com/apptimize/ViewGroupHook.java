/*
 * Installs method hooks on ViewGroup through ApptimizeCore when the core is running, and keeps a
 * list of setup-node listeners. The constructor takes its dispatcher from the NodeFactory and
 * installs the hooks at once, so the core must already be running for any hook to be added. The
 * hooked method names come from the STRINGS table, and which of them are hooked depends on the API
 * level. Once the try block is entered, the bridge is stopped in finally.
 */
package com.apptimize;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViewGroupHook {
    static final String TAG;
    private static final String[] STRINGS;
    
    NodeFactory owner;
    MainThreadDispatcher helper;
    /**
     * A copy-on-write list lets listeners be added while other threads iterate it, without
     * ConcurrentModificationException.
     */
    final List<SetupNodeListener> listeners = new CopyOnWriteArrayList<>();

    // Decodes the XOR-encoded string constants.
    static {
        String[] encoded = { "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0: key = 25; break;
                    case 1: key = 19; break;
                    case 2: key = 116; break;
                    case 3: key = 47; break;
                    default: key = 102; break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
        // TAG is the simple class name, ViewGroupHook.
        TAG = ViewGroupHook.class.getSimpleName();
    }

    public ViewGroupHook(NodeFactory nodeFactory) {
        owner = nodeFactory;
        // The dispatcher is read from the factory once, at construction.
        helper = owner.getDispatcher();

        installHooks();
    }
    
    void addListener(SetupNodeListener listener) {
        listeners.add(listener);
    }

    private void installHooks() {
        // When the core is not running, no hook is added and the finally block below is not
        // reached.
        if (!ApptimizeCore.isRunning()) {
            Logger.debug(TAG, "");
            return;
        }

        try {
            // One callback instance serves every hooked method.
            ViewGroupCallback vgc = new ViewGroupCallback(this, null);            
            int SDK_INT = Build.VERSION.SDK_INT;
            // Before M, two methods are hooked first, and unless NodeFactory.flags is nonzero the
            // method returns there, skipping the other two.
            if (SDK_INT < Build.VERSION_CODES.M) {
                ApptimizeCore.addHookIfAbsent(ViewGroup.class.getDeclaredMethod(STRINGS[0], View.class), vgc);
                ApptimizeCore.addHookIfAbsent(ViewGroup.class.getDeclaredMethod(STRINGS[1], View.class), vgc);
                if (NodeFactory.flags == 0) {
                    return;
                }
            }
            ApptimizeCore.addHookIfAbsent(ViewGroup.class.getDeclaredMethod(STRINGS[4], View.class), vgc);
            ApptimizeCore.addHookIfAbsent(ViewGroup.class.getDeclaredMethod(STRINGS[2], View.class), vgc);
        } catch (NoSuchMethodException e) {
            // A missing method stops hooking at that point; hooks already added stay installed,
            // and the exception is logged as a warning.
            Logger.warningThrowable(TAG, STRINGS[3], e);
        } finally {
            // Runs on success, on the early return and on the caught exception alike.
            ApptimizeCore.stopBridge();
        }
    }
}
