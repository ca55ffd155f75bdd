/*
 * Keeps two Long-to-Long maps, values and pending, and round-trips them through JSON whose keys
 * are decimal id strings. fromJson parses both sections, toJson writes them back, updateKeys trims
 * both maps to a given id set, and putIfAbsent and containsKey work only on pending. values is
 * kept as an unmodifiable map and replaced whole, while pending is edited in place, and every
 * instance method synchronizes on the store.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LongMapStore {
  private static final String[] keyNames = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };
  
  private Map<Long, Long> pending;
  
  private Map<Long, Long> values;
  
  LongMapStore() {
    // Starts with an empty immutable map so getValues never returns null.
    this.values = Collections.EMPTY_MAP;
    this.pending = new HashMap<>();
  }
  
  private LongMapStore(Map<Long, Long> initialValues, Map<Long, Long> initialPending) {
    // Both inputs are copied, so later edits to the parsed maps cannot reach the store.
    this.values = Collections.unmodifiableMap(new HashMap<>(initialValues));
    this.pending = new HashMap<>(initialPending);
  }
  
  static LongMapStore fromJson(JSONObject json) throws JSONException {
    Map<Long, Long> valuesMap = parseLongMap(keyNames[3], json);
    Map<Long, Long> pendingMap = parseLongMap(keyNames[4], json);
    return new LongMapStore(valuesMap, pendingMap);
  }
  
  /**
   * Each JSON key must parse as a long: "12" becomes 12L, while "abc" raises a JSONException whose
   * message is the stored prefix followed by the bad key.
   */
  private static Map<Long, Long> parseLongMap(String key, JSONObject json) throws JSONException {
    boolean flag = DebugFlags.enabled;
    Map<String, Long> typedMap = JsonMapParser.getTypedMap(key, json, Long.class);
    Map<Long, Long> result = new HashMap<>();
    for (Map.Entry<String, Long> entry : typedMap.entrySet()) {
      String idText = entry.getKey();
      try {
        result.put(Long.parseLong(idText), entry.getValue());
      } catch (NumberFormatException e) {
        throw new JSONException(keyNames[2] + idText);
      } 
      if (flag)
        break; 
    } 
    return result;
  }
  
  /**
   * Each map is written through mapToJson, which turns every id into its decimal string.
   */
  synchronized JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put(keyNames[1], mapToJson(this.values));
    json.put(keyNames[0], mapToJson(this.pending));
    return json;
  }
  
  private synchronized JSONObject mapToJson(Map<Long, Long> map) {
    boolean flag = DebugFlags.enabled;
    Map<String, Long> converted = new HashMap<>();
    for (Map.Entry<Long, Long> entry : map.entrySet()) {
      converted.put(String.valueOf(entry.getKey()), entry.getValue());
      if (flag)
        break; 
    } 
    return new JSONObject(converted);
  }
  
  /**
   * Rebuilds both maps from ids: each id keeps its old value or gets defaultValue, and keeps its
   * pending entry only if one exists, so absent ids drop out. E.g. values {1:5}, pending {1:9,
   * 2:3}, ids {1, 3}, default 0 gives values {1:5, 3:0}, pending {1:9} and returns true; null ids
   * empties both maps.
   */
  synchronized boolean updateKeys(Set<Long> ids, long defaultValue) {
    boolean flag = DebugFlags.enabled;
    Map<Long, Long> newValues = new HashMap<>();
    Map<Long, Long> newPending = new HashMap<>();
    if (ids != null)
      for (Long id : ids) {
        try {
          if (this.values.containsKey(id) && !flag) {
            newValues.put(id, this.values.get(id));
          } else {
            newValues.put(id, defaultValue);
          } 
          try {
            if (this.pending.containsKey(id))
              newPending.put(id, this.pending.get(id)); 
          } catch (NumberFormatException e) {
            throw e;
          } 
        } catch (NumberFormatException e) {
          throw e;
        } 
        if (flag)
          break; 
      }  
    boolean changed = false;
    // values is swapped for a new unmodifiable map rather than edited, so maps already returned by
    // getValues do not change.
    if (!this.values.equals(newValues)) {
      this.values = Collections.unmodifiableMap(newValues);
      changed = true;
    } 
    if (!this.pending.equals(newPending)) {
      this.pending = newPending;
      changed = true;
    } 
    // True only when at least one map differs by equals from its old contents.
    return changed;
  }
  
  /**
   * Inserts into pending only when the id is absent; the second argument is unused. With pending
   * {4:1}, putIfAbsent(4, x, 7) keeps 1 and returns false.
   */
  synchronized boolean putIfAbsent(long id, long ignored, long value) {
    try {
      if (!this.pending.containsKey(id)) {
        this.pending.put(id, value);
        return true;
      } 
      return false;
    } catch (NumberFormatException e) {
      throw e;
    } 
  }
  
  synchronized boolean containsKey(long id) {
    return this.pending.containsKey(id);
  }
  
  synchronized Map<Long, Long> getValues() {
    // Returns the stored unmodifiable map itself, which stays fixed because updates replace it.
    return this.values;
  }
  
  synchronized Map<Long, Long> getPending() {
    // A read-only view of the live map: later puts show through it, and reading it outside the
    // lock is unsynchronized.
    return Collections.unmodifiableMap(this.pending);
  }
  
  // Strings are stored XOR-masked with a repeating five-value key.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 106;
          break;
        case 1:
          key = 32;
          break;
        case 2:
          key = 65;
          break;
        case 3:
          key = 52;
          break;
        default:
          key = 74;
          break;
      } 
      chars[i] = (char) (chars[i] ^ key);
    } 
    return new String(chars).intern();
  }
}
