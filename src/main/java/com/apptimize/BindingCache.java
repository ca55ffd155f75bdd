/*
 * Keeps, for each key, a RuleSet binding and a list of Rules in two maps that share the same key
 * kind. remove clears a key from both maps.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The bindings and paths of the elements of one kind (activities, windows, objects). */
class BindingCache<K> {
    private final Map<K, RuleSet> bindings;
    private final Map<K, List<Rule>> rules;

    BindingCache(boolean weakKeys) {
        // With weakKeys, an entry disappears once its key is no longer strongly reachable
        // elsewhere. Otherwise keys stay until removed and iterate in insertion order.
        this.bindings = weakKeys ? new WeakHashMap<K, RuleSet>() : new LinkedHashMap<K, RuleSet>();
        this.rules = weakKeys ? new WeakHashMap<K, List<Rule>>() : new LinkedHashMap<K, List<Rule>>();
    }

    RuleSet getBinding(K key) {
        return bindings.get(key);
    }

    void putBinding(K key, RuleSet binding) {
        bindings.put(key, binding);
    }

    List<Rule> getRules(K key) {
        return rules.get(key);
    }

    void putRules(K key, List<Rule> list) {
        rules.put(key, list);
    }

    Collection<RuleSet> bindings() {
        // Returns a copy, so callers can loop over it while bindings are put or removed.
        return new ArrayList<>(bindings.values());
    }

    Collection<K> keys() {
        return new ArrayList<>(bindings.keySet());
    }

    RuleSet remove(K key) {
        rules.remove(key);
        return bindings.remove(key);
    }
}
