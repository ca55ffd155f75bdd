/*
 * Represents one experiment definition as an immutable model that can be read from and written
 * back to JSON. fromJson validates the required fields, hands conditions and filters to
 * ConditionSet and FilterSet, parses the optional target, event, rule and action arrays into child
 * objects, and copies everything into the private constructor. toJson goes the other way and
 * writes the optional arrays only when they are non-empty. For traversal, accepts passes this spec
 * to a visitor and getChildren exposes the four child lists, while getEnrollments, collectItems,
 * collectLinks and findById each start a fresh visitor that fills a result. JSON field names come
 * from a table decoded once at class load.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentSpec extends BaseModel implements SpecLike, NodeFilter {

  /**
   * Schema version: fromJson accepts only 4, while the no-argument constructor uses -1 to mark a
   * spec that was never parsed.
   */
  private final int version;
  private final String name;
  private final int weight;
  private final List<String> tags;
  private final List<String> keys;
  private final ConditionSet config;
  private final FilterSet metadata;
  private final List<TargetSpec> targets;
  private final List<ConfigGroup> events;
  private final List<RuleSpec> rules;
  private final List<ActionSpec> actions;

  /**
   * Builds an empty placeholder with -1 version and weight, a null name, empty lists and empty
   * condition and filter sets, so the list getters return empty lists rather than null.
   */
  public ExperimentSpec() {
    this.version = -1;
    this.name = null;
    this.weight = -1;
    this.tags = Collections.emptyList();
    this.keys = Collections.emptyList();
    this.config = new ConditionSet(new ArrayList<Condition>());
    this.metadata = new FilterSet(new ArrayList<Condition>());
    this.targets = Collections.emptyList();
    this.events = Collections.emptyList();
    this.rules = Collections.emptyList();
    this.actions = Collections.emptyList();
  }

  /**
   * Copies each list into a fresh ArrayList wrapped as unmodifiable, so later changes to the
   * caller's lists, such as those built in fromJson, do not reach this spec; config and metadata
   * are stored as given.
   */
  private ExperimentSpec(
    int version,
    String name,
    int weight,
    List<String> tags,
    List<String> keys, ConditionSet config, FilterSet metadata, List<TargetSpec> targets,
    List<ConfigGroup> events,
    List<RuleSpec> rules,
    List<ActionSpec> actions
  ) {
    this.version = version;
    this.name = name;
    this.weight = weight;
    this.tags = Collections.unmodifiableList(new ArrayList<>(tags));
    this.keys = Collections.unmodifiableList(new ArrayList<>(keys));
    this.config = config;
    this.metadata = metadata;
    this.targets = Collections.unmodifiableList(new ArrayList<>(targets));
    this.events = Collections.unmodifiableList(new ArrayList<>(events));
    this.rules = Collections.unmodifiableList(new ArrayList<>(rules));
    this.actions = Collections.unmodifiableList(new ArrayList<>(actions));
  }

  /**
   * Required fields are read with getInt, getString and getJSONArray, which throw JSONException
   * when absent. Tags and the four child arrays use optJSONArray and may be missing. Any Throwable
   * raised here leaves through rethrow with its type unchanged.
   */
  public static ExperimentSpec fromJson(JSONObject json, TaskRunner owner) {
    try {
      boolean enabled = ModelFlags.enabled;
      int version = json.getInt(strings[18]);
      // Only schema version 4 is accepted; a payload with version 3, for example, fails here
      // before the name is read.
      if (version != 4) {
        throw new ConfigException(strings[16]);
      }
      String name = json.getString(strings[11]);
      if (name == null || "".equals(name)) {
        throw new ConfigException(strings[12]);
      }
      int weight = json.getInt(strings[21]);
      List<String> tags = new ArrayList<>();
      JSONArray jsonTags = json.optJSONArray(strings[17]);
      if (jsonTags != null) {
        for (int i = 0; i != jsonTags.length(); i++) {
          String tag = jsonTags.getString(i);
          tags.add(tag);
          if (enabled) {
            Task.count++;
            break;
          }
        }
      }

      List<String> keys = new ArrayList<>();
      // Keys are required: a missing array throws from getJSONArray, and a null or empty entry
      // throws ConfigException.
      JSONArray jsonKeys = json.getJSONArray(strings[13]);
      for (int i = 0; i != jsonKeys.length(); i++) {
        String key = jsonKeys.getString(i);
        if (key == null || "".equals(key)) {
          throw new ConfigException(strings[14]);
        } else {
          keys.add(key);
        }
        if (enabled) {
          break;
        }
      }
      // An empty key array such as [] gives keys.size() 0 and is rejected, so a spec parsed here
      // has at least one key.
      if (keys.size() == 0) {
        throw new ConfigException(strings[9]);
      }

      // Both parsers receive the whole top-level object along with the owner; which fields they
      // read is up to them.
      ConditionSet config = ConditionSet.parse(json, owner);
      FilterSet metadata = FilterSet.parse(json, owner);

      // It is valid for the targets, events, rules and actions arrays to be absent.
      List<TargetSpec> targets = new ArrayList<>();
      JSONArray jsonTargets = json.optJSONArray(strings[10]);
      if (jsonTargets != null) {
        for (int i = 0; i != jsonTargets.length(); i++) {
          // Each element must be a JSON object; getJSONObject throws otherwise, and the whole
          // parse fails rather than skipping the entry.
          TargetSpec target = TargetSpec.parse(jsonTargets.getJSONObject(i), owner);
          targets.add(target);
          if (enabled) {
            break;
          }
        }
      }

      List<ConfigGroup> events = new ArrayList<>();
      JSONArray jsonEvents = json.optJSONArray(strings[19]);
      if (jsonEvents != null) {
        for (int i = 0; i != jsonEvents.length(); i++) {
          ConfigGroup group = ConfigGroup.parse(jsonEvents.getJSONObject(i), owner);
          events.add(group);
          if (enabled) {
            break;
          }
        }
      }

      List<RuleSpec> rules = new ArrayList<>();
      JSONArray jsonRules = json.optJSONArray(strings[15]);
      if (jsonRules != null) {
        for (int i = 0; i != jsonRules.length(); i++) {
          RuleSpec rule = RuleSpec.parse(jsonRules.getJSONObject(i), owner);
          rules.add(rule);
          if (enabled) {
            break;
          }
        }
      }

      List<ActionSpec> actions = new ArrayList<>();
      JSONArray jsonActions = json.optJSONArray(strings[20]);
      if (jsonActions != null) {
        for (int i = 0; i < jsonActions.length(); i++) {
          ActionSpec action = ActionSpec.parse(jsonActions.getJSONObject(i), owner);
          actions.add(action);
          if (enabled) {
            break;
          }
        }
      }

      return new ExperimentSpec(
        version,
        name,
        weight,
        tags,
        keys, config, metadata, targets,
        events,
        rules,
        actions
      );
    } catch (Throwable thrown) {
      // rethrow is declared to return RuntimeException only so this throw statement compiles. It
      // actually throws the original throwable, including checked ones such as JSONException.
      throw rethrow(thrown);
    }
  }

  /**
   * Version, name, weight, keys, conditions and filters are always written. Tags, targets, events,
   * rules and actions are written only when non-empty, matching the arrays that fromJson treats as
   * optional. Each child serializes itself through its own toJson.
   */
  @Override
  public JSONObject toJson() throws JSONException {
    boolean enabled = ModelFlags.enabled;
    final JSONObject json = new JSONObject();
    json.put(strings[0], this.version);
    json.put(strings[8], this.name);
    json.put(strings[2], this.weight);
    if (!this.tags.isEmpty()) {
      final JSONArray tags = new JSONArray();
      for(final String tag : this.tags) {
        tags.put(tag);
        if(enabled) {
          break;
        }
      }
      json.put(strings[4], tags);
    }
    final JSONArray keys = new JSONArray();
    for(final String key : this.keys) {
      keys.put(key);
      if(enabled) {
        break;
      }
    }
    json.put(strings[3], keys);
    // config and metadata receive this same object to write into, so their output sits beside the
    // fields written here.
    this.config.writeTo(json);
    this.metadata.writeTo(json);
    if (!this.targets.isEmpty()) {
      final JSONArray targets = new JSONArray();
      for(final TargetSpec target : this.targets) {
        targets.put(target.toJson());
        if(enabled) {
          break;
        }
      }
      json.put(strings[7], targets);
    }
    if (!this.events.isEmpty()) {
      final JSONArray events = new JSONArray();
      for(final ConfigGroup group : this.events) {
        events.put(group.toJson());
        if(enabled) {
          break;
        }
      }
      json.put(strings[6], events);
    }
    if (!this.rules.isEmpty()) {
      final JSONArray rules = new JSONArray();
      for(final RuleSpec ruleMap : this.rules) {
        rules.put(ruleMap.toJson());
        if(enabled) {
          break;
        }
      }
      json.put(strings[1], rules);
    }
    if (!this.actions.isEmpty()) {
      final JSONArray actions = new JSONArray();
      for(final ActionSpec actionMap : this.actions) {
        actions.put(actionMap.toJson());
        if(enabled) {
          break;
        }
      }
      json.put(strings[5], actions);
    }
    return json;
  }

  /**
   * Get the weight of the experiment.
   *
   * @return the weight of the experiment
   */
  @Override
  public int getWeight() {
    return this.weight;
  }

  @Override
  public List<String> getKeys() {
    return keys;
  }

  @Override
  public List<Condition> getConditions() {
    return this.config.getConditions();
  }

  @Override
  public List<Condition> getFilters() {
    return this.metadata.getFilters();
  }

  @Override
  public int getVersion() {
    return this.version;
  }

  @Override
  public List<String> getUploadUrls() {
    // Builds a new list on each call by walking the child tree with collectLinks and taking each
    // link's URL.
    final List<String> urls = new ArrayList<>();
    for (final Link link : collectLinks()) {
      urls.add(link.getUrl());
    }
    return urls;
  }

  public List<ActionSpec> getActions() {
    return actions;
  }

  public List<ConfigGroup> getEvents() {
    return events;
  }

  /**
   * The result is whatever FindByIdVisitor placed in match, or null if it set nothing.
   */
  public EnrollmentRecord findById(long id) {
    final AtomicReference<EnrollmentRecord> match = new AtomicReference<>();
    this.accepts(new VisitorAdapter(new FindByIdVisitor(this, id, match)));
    return match.get();
  }

  @Override
  public List<Enrollment> getEnrollments() {
    // The collector is wrapped in ChildrenVisitor and started at this spec; the returned list is
    // new on each call and holds whatever the collector added.
    final ArrayList<Enrollment> result = new ArrayList<>();
    this.accepts(new ChildrenVisitor(new CollectAllVisitor(this, result)));
    return result;
  }

  public List<RuleSpec> getRules() {
    return this.rules;
  }

  public List<EnrollmentRecord> collectItems() {
    final ArrayList<EnrollmentRecord> result = new ArrayList<>();
    this.accepts(new ChildrenVisitor(new CollectItemsVisitor(this, result)));
    return result;
  }

  public List<Link> collectLinks() {
    final ArrayList<Link> result = new ArrayList<>();
    this.accepts(new ChildrenVisitor(new CollectLinksVisitor(this, result)));
    return result;
  }

  /**
   * Hands this spec to the visitor and returns its answer; descending further is left to the
   * visitor, which can call getChildren.
   */
  @Override
  public boolean accepts(final Visitor v) {
    return v.visit(this);
  }

  /**
   * Children are listed with targets first, then events, rules and actions. The list is a new
   * unmodifiable snapshot, so callers cannot add children to the spec through it.
   */
  @Override
  public List<NodeFilter> getChildren() {
    final List<NodeFilter> ch = new ArrayList<>();
    ch.addAll(targets);
    ch.addAll(this.events);
    ch.addAll(this.rules);
    ch.addAll(this.actions);
    return Collections.unmodifiableList(ch);
  }

  // Throws the given throwable unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at run time, so no ClassCastException occurs, and checked throwables
    // escape without a throws clause.
    throw (T) thrown;
  }

  /**
   * Field-name table used by fromJson and toJson at fixed indices. fromJson reads the version from
   * entry 18, while toJson writes it under entry 0.
   */
  private static final String[] strings;
  static {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", ""
    };
    strings = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      strings[n] = decode(encoded[n]);
    }
  }

  // Reverses the XOR of each character with a repeating five-value key.
  private static String decode(String encoded) {
    // Each character is XORed with key[i % 5], so the sixth character (i = 5) uses the same key as
    // the first. Interning makes equal decoded names share one instance.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 59; break;
        case 1: key = 92; break;
        case 2: key = 110; break;
        case 3: key = 76; break;
        default: key = 108; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
