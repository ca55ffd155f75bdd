/*
 * Contract for a node: its JSON form, view state, rule chain, children and propagation.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface Node {
    JSONObject toJson();

    void addChildrenTo(Set<Node> nodes);

    ViewState getState();

    List<Rule> getInfoChain();

    void propagate(boolean includeSelf, Set<Node> visited);
}
