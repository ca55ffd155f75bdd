/*
 * A JSONObject filled at construction with the given id, the record's json and the uploader's
 * device id, keeping a reference to the uploader.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class RecordPayload extends JSONObject {
    final EventUploader uploader;

    RecordPayload(EventUploader uploader, Long id, ParticipationRecord record, EvalContext context) throws JSONException {
        this.uploader = uploader;
        put("", id);
        put("", record.json);
        put("", uploader.deviceId);
    }
}
