/*
 * A Rule list that keeps its LogSession and holds exactly one rule, added at construction.
 */
package com.apptimize;

import java.util.ArrayList;

/** The path of an element the session follows without binding it. */
class ActivityRuleList extends ArrayList<Rule> {
    final LogSession session;

    ActivityRuleList(LogSession session, Rule rule) {
        this.session = session;
        add(rule);
    }
}
