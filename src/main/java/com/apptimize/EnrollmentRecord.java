/*
 * Holds one test enrollment, with test and variant ids and names, phase, optional alternate id,
 * description and start time, read from and written to JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentRecord implements NodeFilter {
    private final Long testId;
    private final Long variantId;
    private final int phase;
    private final String testName;
    private final String variantName;
    private final String alternateId;
    private final String description;
    private final Long startTimestamp;

    public EnrollmentRecord(Long testId, Long variantId, int phase, String testName, String variantName,
                            String alternateId, String description, Long startTimestamp) {
        this.testId = testId;
        this.variantId = variantId;
        this.phase = phase;
        this.testName = testName;
        this.variantName = variantName;
        this.alternateId = alternateId;
        this.description = description;
        this.startTimestamp = startTimestamp;
    }

    static EnrollmentRecord parse(JSONObject json) throws JSONException {
        // Test and variant ids and names are required, getLong and getString throwing
        // JSONException when they are missing; phase defaults to -1, the two optional strings to
        // null, and startTimestamp is null unless present.
        return new EnrollmentRecord(json.getLong(""), json.getLong(""), json.optInt("", -1),
                json.getString(""), json.getString(""), json.optString("", null), json.optString("", null),
                json.has("") ? Long.valueOf(json.getLong("")) : null);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("", testId);
        json.put("", variantId);
        json.put("", phase);
        json.put("", testName);
        json.put("", variantName);
        // putOpt leaves null optional fields out rather than writing them; phase is always
        // written, -1 included.
        json.putOpt("", alternateId);
        json.putOpt("", description);
        json.putOpt("", startTimestamp);
        return json;
    }

    public Long getTestId() {
        return testId;
    }

    public Long getVariantId() {
        return variantId;
    }

    /**
     * -1 when the parsed JSON had no phase.
     */
    public int getPhase() {
        return phase;
    }

    public String getTestName() {
        return testName;
    }

    public String getVariantName() {
        return variantName;
    }

    public String getAlternateId() {
        return alternateId;
    }

    public String getDescription() {
        return description;
    }

    public Long getStartTimestamp() {
        return startTimestamp;
    }
}
