/*
 * Filled once in the constructor; as a plain HashSet it can still be changed by whoever holds it.
 */
package com.apptimize;

import java.util.HashSet;

/** The URI schemes that image values may use. */
class SupportedSchemeSet extends HashSet<String> {
    SupportedSchemeSet() {
        add("");
        add("");
        add("");
        add("");
    }
}
