/*
 * A mutable HashMap that starts with the one entry it is given and also carries the experiment
 * manager.
 */
package com.apptimize;

import java.util.HashMap;

// A settings map holding one entry
class SingleSettingMap extends HashMap<String, Object> {
    final ExperimentManager manager;

    SingleSettingMap(ExperimentManager manager, String key, Object value) {
        this.manager = manager;
        put(key, value);
    }
}
