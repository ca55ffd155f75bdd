/*
 * Static getters that read an ApptimizeVar's fields directly, so callers do not need access to
 * those fields themselves.
 */
package com.apptimize;

// Reads the parts of an ApptimizeVar
class VariantUtils {
    static String getName(ApptimizeVar variable) {
        return variable.name;
    }

    static Object getValue(ApptimizeVar variable) {
        return variable.defaultValue;
    }

    static String getType(ApptimizeVar variable) {
        return variable.type;
    }

    static Object getDefaultValue(ApptimizeVar variable) {
        return variable.defaultValue;
    }

    // The key the variable's variant is stored under in the snapshot
    static String getKey(ApptimizeVar variable) {
        // The key comes from DebugFlags.buildKey using the variable's name with a null middle
        // part, so two variables with the same name get the same key.
        return DebugFlags.buildKey("", null, variable.name);
    }

    static String getDescription(ApptimizeVar variable) {
        return variable.description;
    }

    static String getGroupTypeId(ApptimizeVar variable) {
        return variable.groupTypeId;
    }
}
