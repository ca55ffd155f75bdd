/*
 * Channels are created lazily and kept per name, so repeated forName calls share one Channel;
 * execute runs callbacks on the caller's thread.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's registry of named event channels; also runs store callbacks
 * synchronously while the SDK is enabled.
 */
public class EventRegistry {
    private volatile boolean enabled = true;
    private final Map<String, Channel> channels = new HashMap<>();

    public boolean isEnabled() {
        return enabled;
    }

    public void execute(Runnable callback) {
        callback.run();
    }

    public void checkThread() {
        // Warns when called on the main thread; nothing else is done.
        if (AppUtils.isOnMainThread()) {
            Logger.warning("", "");
        }
    }

    public synchronized Channel forName(String name) {
        Channel channel = channels.get(name);
        if (channel == null) {
            channel = new Channel();
            channels.put(name, channel);
        }
        return channel;
    }

    public class Channel {
        /**
         * Each Channel starts with its own EventSink bound to the enclosing registry.
         */
        private BaseListener subscriber = new EventSink(EventRegistry.this);

        public BaseListener getSubscriber() {
            return subscriber;
        }
    }
}
