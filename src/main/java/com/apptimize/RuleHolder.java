/*
 * Holds rules either through a RuleSet source or as a fixed list. When a source is present it
 * takes priority, so getItems reads from it instead of the stored list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class RuleHolder {
    private final RuleSet source;
    private final List<Rule> items;

    public RuleHolder(RuleSet source, List<Rule> items){
        this.source = source;
        // The caller's list is copied, so later changes to it are not seen here; null stays null.
        this.items = (items == null) ? null : new ArrayList<Rule>(items);
    }

    public static RuleHolder ofSource(RuleSet source){
        return new RuleHolder(source, null);
    }

    public static RuleHolder ofItems(List<Rule> items){
        return new RuleHolder(null, items);
    }

    public RuleSet getSource(){
        return source;
    }

    public List<Rule> getItems(){
        // With a source, the rules are requested from it on every call rather than cached.
        if (source != null) {
            return source.getRules();
        }else {
            return items;
        }
    }
}
