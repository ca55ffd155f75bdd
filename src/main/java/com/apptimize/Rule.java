/*
 * One class that serves two roles. As a condition, it holds a map of required entries and is
 * compared by compare. As a step of a view path (kind, type, owner class, index), it is compared
 * by matches and written to and read from JSON. View-role rules always get an empty entries map,
 * and condition-role rules leave the path fields null. toJsonArray and fromJsonArray turn a list
 * of steps into a JSON array and back, resolving class names with Class.forName.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rule {
    // Condition's role: the entries a map must hold to match
    final Map<String, Object> entries;

    public Rule(Map<String, Object> entries) {
        // A null map becomes an empty one, which matches any other rule with a count of 0.
        this.entries = entries != null ? entries : Collections.<String, Object>emptyMap();
    }

    // -1 when an entry of this rule is missing or differs in the other rule, else the number of entries matched
    public int compare(Rule other, ComparatorOptions options) {
        // Values are compared by their string forms, so Integer 5 and String "5" count as equal,
        // and extra entries in the other rule are ignored. Example: {a:1} against {a:"1", b:2}
        // gives 1.
        int matched = 0;
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            if (!other.entries.containsKey(entry.getKey())) {
                return -1;
            }
            Object expected = entry.getValue();
            Object actual = other.entries.get(entry.getKey());
            // Two nulls match; a null against a non-null does not.
            if (expected == null || actual == null) {
                if (expected != actual) {
                    return -1;
                }
            } else {
                String e = String.valueOf(expected);
                String a = String.valueOf(actual);
                if (options.ignoreCase ? !e.equalsIgnoreCase(a) : !e.equals(a)) {
                    return -1;
                }
            }
            matched++;
        }
        return matched;
    }

    // View role: one step of the path to a view (what it is, its class, the class it lives in, its index)
    String kind;
    Class<?> type;
    Class<?> owner;
    Integer index;

    Rule(String kind, Class<?> type, Class<?> owner, Integer index) {
        this.entries = Collections.<String, Object>emptyMap();
        this.kind = kind;
        this.type = type;
        this.owner = owner;
        this.index = index;
    }

    boolean matches(Rule other) {
        // Classes compare by identity and kind by its string form, so a null kind equals a kind of
        // "null".
        return other != null && String.valueOf(kind).equals(String.valueOf(other.kind)) && type == other.type
                && owner == other.owner && (index == null ? other.index == null : index.equals(other.index));
    }

    JSONObject toViewJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("", kind);
        json.putOpt("", type == null ? null : type.getName());
        json.putOpt("", owner == null ? null : owner.getName());
        json.putOpt("", index);
        return json;
    }

    static JSONArray toJsonArray(List<Rule> rules) {
        JSONArray array = new JSONArray();
        for (Rule rule : rules) {
            try {
                array.put(rule.toViewJson());
            } catch (JSONException e) {
                // A step that fails to serialize becomes JSONObject.NULL, so array positions stay
                // aligned with the list.
                array.put(JSONObject.NULL);
            }
        }
        return array;
    }

    static List<Rule> fromJsonArray(JSONArray array) {
        List<Rule> rules = new java.util.ArrayList<Rule>();
        // A null array yields an empty list, and elements that are not objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                // An index that is not a number becomes null; a fractional number is truncated by
                // intValue.
                Object index = json.opt("");
                rules.add(new Rule(json.optString(""), classFor(json.optString("")), classFor(json.optString("")),
                        index instanceof Number ? Integer.valueOf(((Number) index).intValue()) : null));
            }
        }
        return rules;
    }

    private static Class<?> classFor(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // An unknown class name gives null, so only that step's type or owner is lost and the
            // rest of the read goes on.
            return null;
        }
    }
}
