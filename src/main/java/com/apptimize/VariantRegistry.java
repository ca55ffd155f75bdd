/*
 * Keeps one static map shared by all callers, from a variable's key to the variables registered
 * under it; both methods are synchronized on the class. registerVariant creates the list for a new
 * key and logs a debug message when the key already exists. getVariantsByKey returns the live map
 * itself, so callers see later registrations.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of Apptimize variables, grouped by key. Registering a variable whose key and value match an
 * already registered one returns the registered one instead.
 */
public class VariantRegistry
{
    private static final String warningPrefix = decode("");
    private static final String simpleName = VariantRegistry.class.getSimpleName();

    private static final Map<String, List<ApptimizeVar<?>>> variantsByKey = new HashMap<String, List<ApptimizeVar<?>>>();

    // XOR-decodes an embedded string
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int mask;
            switch (i % 5)
            {
                case 0: mask = 69; break;
                case 1: mask = 8; break;
                case 2: mask = 103; break;
                case 3: mask = 1; break;
                default: mask = 6; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }

    public static synchronized <T> ApptimizeVar<T> registerVariant(ApptimizeVar<T> variant)
    {
        boolean guard = DebugFlags.enabled;
        String key = VariantUtils.getKey(variant);
        
        registered:
        {
            if (variantsByKey.containsKey(key)) {
                Logger.debugFallback(simpleName, warningPrefix + ConfigFlags.describe(key));
                if (!guard) break registered;
            }
            variantsByKey.put(key, new ArrayList<ApptimizeVar<?>>());
        }

        // Values are compared with equals, and two null values count as a match. For example,
        // registering value 3 under key k when value 3 is already there returns the existing
        // variable; value 4 is appended, so one key can hold several distinct values.
        for (ApptimizeVar<?> otherVariant : variantsByKey.get(key))
        {
            if (VariantUtils.getValue(variant) == null) {
                if (VariantUtils.getValue(otherVariant) == null)
                  return (ApptimizeVar<T>)otherVariant;
            }
            else if (VariantUtils.getValue(variant).equals(VariantUtils.getValue(otherVariant))) {
                return (ApptimizeVar<T>)otherVariant;
            }
            if (guard) break;
        }

        variantsByKey.get(key).add(variant);
        return variant;
    }

    /**
     * @return A map of the registered variables, grouped by their key
     */
    public static synchronized Map<String, List<ApptimizeVar<?>>> getVariantsByKey()
    {
        return variantsByKey;
    }
}
