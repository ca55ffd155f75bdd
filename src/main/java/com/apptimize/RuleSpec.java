package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// A rule of the model, kept as the JSON it was read from
public class RuleSpec implements NodeFilter {
    private final JSONObject json;

    RuleSpec(JSONObject json) {
        this.json = json;
    }

    public static RuleSpec parse(JSONObject json, TaskRunner owner) {
        return new RuleSpec(json);
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public List<NodeFilter> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean accepts(Visitor v) {
        return v.visit(this);
    }
}
