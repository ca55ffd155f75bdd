/*
 * Parses a group from JSON. Each item becomes a Goal when it carries a certain key, otherwise a
 * Variant. The group's flags, ids and times come from top-level fields. The source JSON is kept
 * and returned by toJson as it is, not rebuilt from the fields.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A named group of variants and goals: an experiment, an instant update or a winner
public class ConfigGroup implements NodeFilter {
    private final String name;
    private final List<ConfigFlags> items;
    private final Boolean instantUpdate;
    private final Boolean winner;
    private final Long instantUpdateId;
    private final Long winnerId;
    private final Date createdAt;
    private final Date updatedAt;
    /**
     * The object the group was parsed from, kept as given.
     */
    private final JSONObject json;

    public ConfigGroup(String name, List<ConfigFlags> items, Boolean instantUpdate, Boolean winner, Long instantUpdateId,
                       Long winnerId, Date createdAt, Date updatedAt, JSONObject json) {
        this.name = name;
        this.items = items;
        this.instantUpdate = instantUpdate;
        this.winner = winner;
        this.instantUpdateId = instantUpdateId;
        this.winnerId = winnerId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.json = json;
    }

    public static ConfigGroup parse(JSONObject json, TaskRunner owner) throws JSONException {
        List<ConfigFlags> items = new ArrayList<ConfigFlags>();
        // An absent item array gives a group with no items, while a non-object element throws.
        JSONArray array = json.optJSONArray("");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // The test id is optional for each item and is null when absent.
                Long testId = item.has("") ? Long.valueOf(item.getLong("")) : null;
                // The presence of one key decides Goal versus Variant, and a Goal's nested object
                // is parsed as its Enrollment.
                if (item.has("")) {
                    items.add(new Goal(item.getString(""), testId, Enrollment.parse(item.getJSONObject(""))));
                } else {
                    // A Variant needs two string fields or getString throws; its boolean defaults
                    // to false, and its value may be any JSON value or null.
                    items.add(new Variant(item.getString(""), item.getString(""), item.optBoolean(""), item.opt(""), testId));
                }
                // With ModelFlags.enabled set, parsing stops after the first item.
                if (ModelFlags.enabled) break;
            }
        }
        // Missing flags read as false, and each flag decides whether the matching id is read.
        boolean instant = json.optBoolean("");
        boolean winner = json.optBoolean("");
        // The name is required. Each id is read only when its flag is true, and getLong then
        // throws if the id is missing. Dates are epoch milliseconds and null when absent.
        return new ConfigGroup(json.getString(""), items, Boolean.valueOf(instant), Boolean.valueOf(winner),
                instant ? Long.valueOf(json.getLong("")) : null, winner ? Long.valueOf(json.getLong("")) : null,
                json.has("") ? new Date(json.getLong("")) : null, json.has("") ? new Date(json.getLong("")) : null, json);
    }

    public JSONObject toJson() {
        return json;
    }

    public List<ConfigFlags> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public Boolean isInstantUpdate() {
        return instantUpdate;
    }

    public Boolean isWinner() {
        return winner;
    }

    public Long getInstantUpdateId() {
        return instantUpdateId;
    }

    public Long getWinnerId() {
        return winnerId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }
}
