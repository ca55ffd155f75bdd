/*
 * Builds a JSON object from a DeviceInfo, putting its platform name, model and version under three
 * stored key names when constructed.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfoJson extends JSONObject {
    /**
     * Kept so the source DeviceInfo stays reachable from the JSON it produced.
     */
    final DeviceInfo owner;

    private static final String[] keyNames = new String[]{decode(""), decode(""), decode("")};

    DeviceInfoJson(DeviceInfo owner) throws JSONException {
        int flag = DeviceInfo.flag;
        this.owner = owner;
        // Keys are picked by index, not in array order: index 1 holds the platform name, 2 the
        // model and 0 the version.
        put(keyNames[1], owner.platform.getName());
        put(keyNames[2], owner.model);
        put(keyNames[0], owner.version);
        if (flag != 0) {
            Traceable.counter++;
        }
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
