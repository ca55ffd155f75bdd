/*
 * An entry matches when KeyPrefix.DEFAULT resolves its key to a non-null unqualified key; the
 * value is ignored.
 */
package com.apptimize;

import java.util.Map;

// Selects the settings stored under the default prefix
class DefaultFilter implements Predicate {
    DefaultFilter() {
    }

    @Override
    public boolean matches(Map.Entry<String, Object> entry) {
        return KeyPrefix.DEFAULT.getUnqualifiedKey(entry.getKey()) != null;
    }
}
