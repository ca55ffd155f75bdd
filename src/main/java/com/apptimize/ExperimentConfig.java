/*
 * Each with method returns a new config with one group of fields replaced and the rest carried
 * over; toJson and fromJson convert it to and from JSON, the model being rebuilt by
 * ExperimentSpec.fromJson with the given owner.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The saved state of the engine: the model in force, the preview test ids and the user it was made for
public class ExperimentConfig {
    private final BaseModel model;
    private final Set<Long> activeTestIds;
    private final Long storedId;
    private final String primaryId;
    private final String secondaryId;
    private final String urlHash;
    private final String etag;

    public ExperimentConfig(BaseModel model, Set<Long> activeTestIds, Long storedId, String primaryId, String secondaryId,
                            String urlHash, String etag) {
        this.model = model;
        // The id set is copied, so later changes to the caller's set don't reach this config.
        this.activeTestIds = new HashSet<Long>(activeTestIds);
        this.storedId = storedId;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.urlHash = urlHash;
        this.etag = etag;
    }

    public Set<Long> getActiveTestIds() {
        return activeTestIds;
    }

    public ExperimentConfig withActiveTestIds(Set<Long> ids) {
        return new ExperimentConfig(model, ids, storedId, primaryId, secondaryId, urlHash, etag);
    }

    public ExperimentConfig withUserInfo(String primary, String secondary) {
        return new ExperimentConfig(model, activeTestIds, storedId, primary, secondary, urlHash, etag);
    }

    public ExperimentConfig withModel(BaseModel next, String hash, String tag) {
        // A new model also stamps storedId with the current time in milliseconds and replaces
        // urlHash and etag; preview ids and user info carry over.
        return new ExperimentConfig(next, activeTestIds, Long.valueOf(System.currentTimeMillis()), primaryId, secondaryId, hash, tag);
    }

    public Long getStoredId() {
        return storedId;
    }

    public BaseModel getModel() {
        return model;
    }

    public String getUrlHash() {
        return urlHash;
    }

    public String getEtag() {
        return etag;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("", model.toJson());
        JSONArray ids = new JSONArray();
        for (Long id : activeTestIds) {
            ids.put(id.longValue());
        }
        json.put("", ids);
        // putOpt leaves the null optional fields out of the JSON.
        json.putOpt("", storedId);
        json.putOpt("", primaryId);
        json.putOpt("", secondaryId);
        json.putOpt("", urlHash);
        json.putOpt("", etag);
        return json;
    }

    public static ExperimentConfig fromJson(JSONObject json, TaskRunner owner) throws JSONException {
        Set<Long> ids = new HashSet<Long>();
        // The id array and the model object are required, getJSONArray and getJSONObject throwing
        // when they are missing; storedId is null unless present and the optional strings default
        // to null.
        JSONArray array = json.getJSONArray("");
        for (int i = 0; i < array.length(); i++) {
            ids.add(Long.valueOf(array.getLong(i)));
        }
        return new ExperimentConfig(ExperimentSpec.fromJson(json.getJSONObject(""), owner), ids,
                json.has("") ? Long.valueOf(json.getLong("")) : null, json.optString("", null), json.optString("", null),
                json.optString("", null), json.optString("", null));
    }
}
