package com.apptimize;

import java.util.HashMap;

// A settings map holding one entry
class SingleSettingMap extends HashMap<String, Object> {
    final ExperimentManager this$0;

    SingleSettingMap(ExperimentManager this$0, String key, Object value) {
        this.this$0 = this$0;
        put(key, value);
    }
}
