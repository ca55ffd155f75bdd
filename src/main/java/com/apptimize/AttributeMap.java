/*
 * Builds a HashMap that, when constructed, stores the given code and attr under two keys recovered
 * by unmasking, and keeps them with the fetcher as fields; when the logger's debug flag is set it
 * also increments a shared task counter.
 */
package com.apptimize;

import java.util.HashMap;

class AttributeMap extends HashMap<String, Object> {
    private static final String[] keys = unmask(
            new String[] {"", ""},
            new int[] {108, 87, 53, 74, 94});
    final ConfigFetcher configFetcher;
    final String code;
    final String attr;

    /**
     * Undoes the XOR masking of the stored strings.
     */
    private static String[] unmask(String[] masked, int[] key) {
        String[] plain = new String[masked.length];
        for (int n = 0; n < masked.length; n++) {
            char[] chars = masked[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // Each character is XORed with the key value at its position modulo the key
                // length, so the key repeats over longer strings.
                chars[i] = (char) (chars[i] ^ key[i % key.length]);
            }
            plain[n] = new String(chars).intern();
        }
        return plain;
    }

    AttributeMap(ConfigFetcher configFetcher, String code, String attr) {
        super();
        final boolean debugOverride = Logger.debugOverride;

        this.configFetcher = configFetcher;
        this.code = code;
        this.attr = attr;
        this.put(keys[1], code);
        this.put(keys[0], attr);
        if (debugOverride) { ++ Task.counter; }
    }
}
