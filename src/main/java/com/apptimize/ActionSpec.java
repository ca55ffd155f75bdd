/*
 * Wraps one action's JSON exactly as read, plus an optional Link built from a string in it. parse
 * builds the Link only when that string is present, and getChildren exposes the Link as the node's
 * single NodeFilter child.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// An action of the model: kept as the JSON it was read from, with the URL it points at
public class ActionSpec implements NodeFilter {
    private final JSONObject json;
    private final Link link;

    ActionSpec(JSONObject json, Link link) {
        this.json = json;
        this.link = link;
    }

    public static ActionSpec parse(JSONObject json, TaskRunner owner) {
        // The null fallback makes a missing field yield no Link, so the spec becomes a leaf.
        String url = json.optString("", null);
        return new ActionSpec(json, url == null ? null : new Link(url));
    }

    /**
     * Returns the stored object itself, so changes a caller makes show up in this spec.
     */
    public JSONObject toJson() {
        return json;
    }

    @Override
    public List<NodeFilter> getChildren() {
        // With no link, the result is the immutable empty list.
        if (link == null) return Collections.emptyList();
        return Collections.<NodeFilter>singletonList(link);
    }
}
