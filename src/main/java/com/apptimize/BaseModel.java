/*
 * Abstract public model that serializes to JSON, reports a version and lists upload URLs.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseModel implements SpecLike {
    public abstract JSONObject toJson() throws JSONException;

    public abstract int getVersion();

    public abstract List<String> getUploadUrls();
}
