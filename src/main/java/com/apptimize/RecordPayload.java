package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class RecordPayload extends JSONObject {
    final EventUploader this$0;

    RecordPayload(EventUploader uploader, Long id, ParticipationRecord record, EvalContext context) throws JSONException {
        this.this$0 = uploader;
        put("", id);
        put("", record.json);
        put("", uploader.deviceId);
    }
}
