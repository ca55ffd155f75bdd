/*
 * Tests a single string-keyed map entry, returning true when it matches.
 */
package com.apptimize;

import java.util.Map;

public interface Predicate {
    boolean matches(Map.Entry<String, Object> entry);
}
